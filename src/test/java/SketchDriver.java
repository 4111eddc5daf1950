import static org.junit.jupiter.api.Assertions.fail;

import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Starts a sketch through BApplet's start and posts user input to it, as its window would. */
class SketchDriver {
	final BApplet applet;

	SketchDriver(String sketch) throws ReflectiveOperationException {
		applet = BApplet.start(sketch);
		// Lets setup() and the first frames finish before a test touches the sketch.
		frames(3);
	}

	/** Waits until the sketch has drawn n more frames. */
	void frames(int n) {
		// After 30 seconds without the frames, the test fails rather than hanging.
		long target = applet.host.frameCount + n, end = System.currentTimeMillis() + 30000;
		while (applet.host.frameCount < target) {
			if (System.currentTimeMillis() > end) fail("the sketch stopped drawing");
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stops the frames, so that the test alone moves the sketch on. */
	void pause() throws InterruptedException {
		applet.host.noLoop();
		// noLoop() does not stop a frame already under way, and the sleep lets it end.
		Thread.sleep(300);
	}

	void stop() {
		applet.host.noLoop();
		applet.host.getSurface().stopThread();
	}

	void mouse(int action, int x, int y, int button) {
		applet.host.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, button, 1));
		// Posted events are taken in between frames, so their effect is only seen after a frame.
		frames(2);
	}

	void move(int x, int y) {
		mouse(MouseEvent.MOVE, x, y, 0);
	}

	void click(int x, int y) {
		// The pointer is moved there first, as a real click would be.
		move(x, y);
		mouse(MouseEvent.PRESS, x, y, PConstants.LEFT);
		mouse(MouseEvent.RELEASE, x, y, PConstants.LEFT);
	}

	/** Presses the button at the first point, drags to the second in steps, and releases it there. */
	void drag(int button, int x0, int y0, int x1, int y1) {
		move(x0, y0);
		mouse(MouseEvent.PRESS, x0, y0, button);
		// The drag reaches the end in four equal steps, each one a drag event.
		for (int i = 1; i <= 4; i++) mouse(MouseEvent.DRAG, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, button);
		mouse(MouseEvent.RELEASE, x1, y1, button);
	}

	void key(char key) {
		applet.host.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
		applet.host.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.RELEASE, 0, key, key));
		frames(2);
	}
}
