class SteepestMap extends ImageMap {
int numDirTests;
float testStep;
float stepDivisor;

void load(String setFile) {
super.load(setFile);
// Probe distance is the mean of one pixel's width and height in 0..1 units.
testStep = (xStep + yStep) / 2;
}

void map(float[] inVec,float[] outVec) {
	// Generate the vectors in polar form:
	// outVec[0] = direction of steepest descent (fraction of a full turn)
	// outVec[1] = gradient of steepest descent

	// Calculate how many intervals to figure out
	float radianStep = 2 * BApplet.PI / numDirTests;
	float steepestDir = 0;
	// Starts above the 0..1 value range so the first direction tested always wins.
	float steepestVal = 1.1f;
	float fGradient = 0;

	float x = inVec[0];
	float y = inVec[1];
	
	float baseSpot = valWithInterp(x,y);	// use to make forward differencing computations

	// The step should be based on the pixel size
	float fStep = testStep / stepDivisor;

	// test each direction
	for (float theta = 0; theta < (2 * BApplet.PI); theta += radianStep)
	{
		// sample one step away in direction theta and keep the lowest
		float dx = fStep * bApplet.cos(theta);
		float dy = fStep * bApplet.sin(theta);
		float testSpot = valWithInterp(x + dx, y + dy);
		if (testSpot < steepestVal) {
			steepestVal = testSpot;
			steepestDir = theta;
			// Capped at 1; a negative drop means every neighbour is higher and is cleared to 0
			// below.
			fGradient = bApplet.min(1,stepDivisor * (baseSpot - testSpot));
		}
	}
	if (fGradient < 0) fGradient = 0;

	// Stored as a fraction of a turn to match draw2DVectorsPolar.
	outVec[0]=steepestDir/(2*BApplet.PI);
	outVec[1]=fGradient;
	}

private final void init() {
numDirTests=32;
stepDivisor=8;

}
SteepestMap(BApplet setBApplet) { super(setBApplet,2); init();
isPolar=true;
}

SteepestMap(BApplet setBApplet,String setFile) { super(setBApplet,2); init();
isPolar=true;
load(setFile);
}

}
