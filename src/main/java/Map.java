/**
 * Base for functions from inDim input values to outDim outputs, drawn as a grid of line segments.
 * The default map writes zeros, and subclasses override it. draw2DVectors picks the Cartesian or
 * polar drawing by isPolar. Both sample map at each cell centre of an xdivs by ydivs grid in 0..1
 * and draw from the matching point of the extentx by extenty area.
 */
class Map {

static final int INTERP_NONE=0;
static final int INTERP_BILINEAR=1;
static final int INTERP_BICUBIC=2;

int inDim;
int outDim;

BApplet bApplet;

void map(float[] input,float[] output) {
	int i;
	for (i=0;i<outDim;i++) output[i] = 0;
}

void draw2DVectors(float extentx, float extenty, int xdivs, int ydivs, float scale) {
   if (isPolar) {
	   draw2DVectorsPolar(extentx, extenty, xdivs, ydivs, scale);
   }
   else {
	   draw2DVectorsCartesian(extentx, extenty, xdivs, ydivs, scale);
   }
}

void draw2DVectorsCartesian(float extentx, float extenty, int xdivs, int ydivs, float scale) {
	// Draws a 2D array of vectors based on the map's inputs and output

	float[] input;		// the input value
	float[] output;		// the output value
	float xstep, ystep;
	int i,j;
	float ix,iy;

	// Only a 2-in, 2-out map can be drawn as plane vectors.
	if (outDim != 2 || inDim != 2) return;

	input = new float[2];
	output = new float[2];
	xstep = extentx / xdivs;
	ystep = extenty / ydivs;
	bApplet.ellipseMode(BApplet.CENTER);
	for (i = 0; i < xdivs; i++) {
		for (j = 0; j < ydivs; j++) {
			// Cell centre in 0..1: i=0 with xdivs=10 gives 0.05.
			ix = (i+0.5f) / xdivs;
			iy = (j+0.5f) / ydivs ;
		input[0] = ix;
		input[1] = iy;
		map(input, output);
		bApplet.push();
		bApplet.translate((i+0.5f) * xstep,(j+0.5f) * ystep);
		bApplet.line(0,0,scale * output[0],scale * output[1]);
		bApplet.pop();

		}
	}
}


void draw2DVectorsPolar(float extentx, float extenty, int xdivs, int ydivs, float scale) {
	// Draws a 2D array of vectors based on the map's inputs and output

	float[] input;		// the input value
	float[] output;		// the output value
	float xstep, ystep;
	int i,j;
	float ix,iy;

	if (outDim != 2 || inDim != 2) return;

	input = new float[2];
	output = new float[2];
	xstep = extentx / xdivs;
	ystep = extenty / ydivs;
	bApplet.ellipseMode(BApplet.CENTER);
	for (i = 0; i < xdivs; i++) {
		for (j = 0; j < ydivs; j++) {
			ix = (i+0.5f) / xdivs;
			iy = (j+0.5f) / ydivs ;
		input[0] = ix;
		input[1] = iy;
		map(input, output);
		bApplet.push();
		bApplet.translate((i+0.5f) * xstep,(j+0.5f) * ystep);
		// output[0] is a fraction of a full turn and output[1] the length, so 0.25 points along
		// +y.
		bApplet.line(0,0,output[1] * scale* bApplet.cos(2*BApplet.PI*output[0]),output[1] * scale* bApplet.sin(2*BApplet.PI*output[0]));
		bApplet.pop();
		}
	}
}

boolean isPolar;

private final void init() {
isPolar=false;

}
Map(BApplet setBApplet,int setInDim,int setOutDim) {init();
bApplet=setBApplet;
inDim=setInDim;
outDim=setOutDim;

}

}
