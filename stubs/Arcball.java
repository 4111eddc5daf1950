/*
 * Stand-in for the arcball plugin; no registry serves it. A left-button drag rolls a virtual sphere
 * centred on the window, and run() turns what is drawn after it by the rotation reached so far.
 */
import processing.core.PConstants;
import processing.event.MouseEvent;

public class Arcball {
	final BApplet applet;
	boolean enabled = true;
	boolean fixed = false;
	// the rotation reached so far, as a unit quaternion
	float w = 1, x, y, z;
	// the point on the sphere under the mouse at the last event of the drag
	float[] last;

	Arcball(BApplet applet) {
		this.applet = applet;
		applet.host.registerMethod("mouseEvent", this);
	}

	public void mouseEvent(MouseEvent event) {
		if (event.getButton() != PConstants.LEFT) return;
		float[] p = onSphere(event.getX(), event.getY());
		if (event.getAction() == MouseEvent.DRAG && enabled && !fixed && last != null) turn(last, p);
		last = p;
	}

	/** The point of the sphere, of radius half the window's smaller side, under a window point. */
	float[] onSphere(float sx, float sy) {
		float r = Math.min(applet.host.width, applet.host.height) / 2f;
		float px = (sx - applet.host.width / 2f) / r;
		float py = (sy - applet.host.height / 2f) / r;
		float d = px * px + py * py;
		if (d > 1) {
			float l = (float) Math.sqrt(d);
			return new float[] { px / l, py / l, 0 };
		}
		return new float[] { px, py, (float) Math.sqrt(1 - d) };
	}

	/** Adds the rotation that takes sphere point a to b (twice their angle, as an arcball does). */
	void turn(float[] a, float[] b) {
		float qw = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
		float qx = a[1] * b[2] - a[2] * b[1];
		float qy = a[2] * b[0] - a[0] * b[2];
		float qz = a[0] * b[1] - a[1] * b[0];
		float nw = qw * w - qx * x - qy * y - qz * z;
		float nx = qw * x + qx * w + qy * z - qz * y;
		float ny = qw * y - qx * z + qy * w + qz * x;
		float nz = qw * z + qx * y - qy * x + qz * w;
		float l = (float) Math.sqrt(nw * nw + nx * nx + ny * ny + nz * nz);
		w = nw / l;
		x = nx / l;
		y = ny / l;
		z = nz / l;
	}

	/** Applies the rotation to the transform. */
	void run() {
		float s = (float) Math.sqrt(x * x + y * y + z * z);
		if (s > 1e-6f) applet.host.rotate(2 * (float) Math.atan2(s, w), x / s, y / s, z / s);
	}
}
