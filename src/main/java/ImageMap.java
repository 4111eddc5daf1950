/**
 * Looks up image brightness at continuous u,v coordinates in 0..1 and returns it divided by 255 as
 * a one-value map. load stores the image and its per-pixel step in u,v. valWithInterp then samples
 * by nearest pixel, by a bilinear blend of four pixels or by a bicubic blend of a 4x4 block,
 * depending on interpMode, which init sets to bicubic with the blend matrix ms_aafBSBlend. load
 * must run before any lookup.
 */
class ImageMap extends Map {

BImage image;
int imageWidth, imageHeight;
float xStep, yStep;

void load(String setFile) {
	image = bApplet.loadImage(setFile);
	imageWidth = image.width;
	imageHeight = image.height;
	xStep = 1.0f / imageWidth;
	yStep = 1.0f / imageHeight;
}

int xPixel(float x) {
	// Scales u to a pixel column and clamps it, so u=1.0 on a 100-pixel image gives 100, clamped
	// to 99, and negative u gives 0.
	return Math.max(0,Math.min(imageWidth-1,(int) (x * imageWidth)));
}

int yPixel(float y) {
	return Math.max(0,Math.min(imageHeight-1,(int) (y * imageHeight)));
}

float pixelValue(int x, int y) {
    // Clamps integer coordinates into the image, so neighbour reads past an edge reuse the border
    // pixel.
    return bApplet.brightness(image.pixels[bApplet.max(0,bApplet.min(imageHeight-1,y)) * imageWidth + bApplet.max(0,bApplet.min(imageWidth-1,x))]);
}

float pixelValue(float x, float y) {
  return bApplet.brightness(image.pixels[yPixel(y) * imageWidth + xPixel(x)]);
}

float bilinear(float x, float y) {
  int x0 = (int)(x/xStep);
  int y0 = (int)(y/yStep);
  // Dividing by xStep is scaling by the width: on a 100-pixel image x=0.255 gives 25.5, so x0=25
  // and fx=0.5.
  float fx = x/xStep - x0;
  float fy = y/yStep - y0;
  int x1 = x0+1;
  if (x1>imageWidth-1) x1=imageWidth-1;
  int y1 = y0+1;
  if (y1>imageHeight-1) y1=imageHeight-1;
  return (1-fx)*(1-fy) * pixelValue(x0,y0) +
    fx*(1-fy) * pixelValue(x1,y0) +
    (1-fx)*fy * pixelValue(x0,y1) +
    fx*fy * pixelValue(x1,y1);
}

float bicubic(float x, float y) {
	float fWeightX[]=new float[4], fWeightY[]=new float[4];
    float fVal;
    int  i, j;
    int u, v;
  int tmpx = (int)(x/xStep);
  // Points outside the image give 0 rather than a clamped edge value.
  if (tmpx <0 || tmpx > imageWidth-1) return 0;
  int tmpy = (int)(y/yStep);
  if (tmpy <0 || tmpy > imageHeight-1) return 0;

    // calculate the weight of the 4 cells
		// (1,x,x*x,x*x*x).

        fWeightX[0] = 1.0f;
        fWeightX[1] = x / xStep - tmpx;
        fWeightX[2] = fWeightX[1] * fWeightX[1];
        fWeightX[3] = fWeightX[1] * fWeightX[2];


		// (1,y,y*y,y*y*y).
			fWeightY[0] = 1.0f;
			fWeightY[1] = y / yStep - tmpy;
			fWeightY[2] = fWeightY[1] * fWeightY[1];
			fWeightY[3] = fWeightY[2] * fWeightY[1];

        // run the weights through the blend matrix

        float fWeightXM[] = new float[4];
        float fWeightYM[] = new float[4];
        for(i=0;i<4;i++ ) {
			fWeightXM[i] = 0;
			fWeightYM[i] = 0;
	        for (j = 0; j < 4; j++) {
		        // Multiplies the blend matrix by the power vector; with ms_aafBSBlend and a
		        // fraction of 0 this yields weights 1/6, 2/3, 1/6, 0, so the result is smoothed
		        // and need not equal the pixel at that point.
		        fWeightXM[i] += m_aafBlend[i][j] * fWeightX[j];
				fWeightYM[i] += m_aafBlend[i][j] * fWeightY[j];
	        }
        }


        // subtract 1 since the 4x4 array starts at -1,-1
        tmpx--;
		tmpy--;

        fVal = 0.0f;

        for( i=0; i<4 ; i++)
        {
            // clamp the sample row to the image
			v = tmpy + i;
			if ( v < 0)
                v = 0;
			else if (v > imageHeight - 1) v = imageHeight-1;
            for( j=0; j<4 ; j++ )
			{

                u = tmpx + j ;
				if ( u < 0)
                    u = 0;
				else if (u > imageWidth - 1) u = imageWidth-1;

                fVal += fWeightYM[i] * pixelValue(u,v) * fWeightXM[j];
            }
        }
        return fVal;


}

float noInterp(float x, float y) {
    return pixelValue(x,y);
  }

float valWithInterp(float x, float y) {
	if (interpMode==INTERP_BICUBIC)
		return bicubic(x,y) / 255.0f;
	else if (interpMode==INTERP_BILINEAR)
		return bilinear(x,y) / 255.0f;
	else
		return noInterp(x,y) / 255.0f;
}

void map(float inVec[],float outVec[]) {
	// Only the first output slot is written.
	outVec[0] = valWithInterp(inVec[0],inVec[1]);
}

int interpMode;

float ms_aafBSBlend[][];
float ms_aafCRBlend[][];
float m_aafBlend[][];

private final void init() {
interpMode=INTERP_BICUBIC;

ms_aafBSBlend = new float[][] {
    { 0.166666666f, -0.5f,  0.5f, -0.166666666f },
    { 0.666666666f,  0.0f, -1.0f,  0.5f        },
    { 0.166666666f,  0.5f,  0.5f, -0.5f        },
    { 0.0f,          0.0f,  0.0f,  0.166666666f}};
ms_aafCRBlend = new float[][] {
    { 0.0f, -0.5f,  1.0f, -0.5f},
    { 1.0f,  0.0f, -2.5f,  1.5f},
    { 0.0f,  0.5f,  2.0f, -1.5f},
    { 0.0f,  0.0f, -0.5f,  0.5f}};


m_aafBlend = ms_aafBSBlend;

}

ImageMap(BApplet setBApplet, int setOutDim) {super(setBApplet,2,setOutDim);
init();
}

ImageMap(BApplet setBApplet, int setOutDim, String setFile) {super(setBApplet,2,setOutDim);
init();
load(setFile);
}

}
