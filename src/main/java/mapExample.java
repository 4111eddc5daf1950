/**
 * Example for the map classes: a hill image drawn as a height surface, seen at an angle, and the
 * steepest-descent vectors of the same image drawn as a field beside it.
 */
public class mapExample extends BApplet {

	HeightMap heightMap;
	SteepestMap steepestMap;

	void setup() {
		size(700, 350);
		heightMap = new HeightMap(this, "hill.png");
		steepestMap = new SteepestMap(this, "hill.png");
	}

	void loop() {
		background(255);

		// height surface: 300 x 300, 80 high, tilted back
		push();
		translate(180, 120, -100);
		rotateX(PI/3);
		// Brings the surface's middle, (150, 150), onto the pivot of the tilt, so that the 300 x
		// 300 grid tilts about its centre and not its corner.
		translate(-150, -150);
		stroke(0, 0, 128);
		fill(160, 200, 255);
		heightMap.drawSurface(300, 300, 80);
		pop();

		// steepest-descent vectors: 300 x 300 field, 20 x 20 arrows
		push();
		translate(370, 25);
		stroke(128);
		rectMode(CORNER);
		fill(255);
		rect(0, 0, 300, 300);
		stroke(192, 0, 0);
		steepestMap.draw2DVectors(300, 300, 20, 20, 200);
		pop();
	}
}
