/**
 * Turns an image into a drawable 3D surface. calcHeights samples the inherited image lookup at the
 * corner of each cell of an xCells by yCells grid in u,v space and caches the values in heights.
 * drawSurface walks the cells, and drawTriangles emits each one as a scaled four-vertex strip,
 * first recomputing heights whenever the cached array is missing or its size no longer matches the
 * grid counts.
 */
class HeightMap extends ImageMap {
float heights[][];
int xCells, yCells;
float cellSizeX, cellSizeY;

void drawSurface(float scaleX, float scaleY, float scaleZ) {
	// Stops one short of each count because drawTriangles also reads the i+1 and j+1 corners.
	for (int i = 0; i < xCells-1; i++) {
		for (int j = 0; j < yCells-1; j++) {
			drawTriangles(i, j, scaleX, scaleY, scaleZ);
		}
	}
}

void calcHeights() {
    float fInVec[] = new float[2];
    float fOutVec[] = new float[1];

	heights = new float[xCells][yCells];
	cellSizeX = 1.0f / xCells;
	cellSizeY = 1.0f / yCells;
	for (int i = 0; i < xCells; i++) {
		for (int j = 0; j < yCells; j++) {

        // Map I and J cell coordinates into u,v texture coordinates (0..1)
        fInVec[0] = i * cellSizeX;
        fInVec[1] = j * cellSizeY;

			super.map(fInVec, fOutVec);

			heights[i][j] = fOutVec[0];

		}
	}
}

void drawTriangles(int i, int j, float scaleX, float scaleY, float scaleZ) {

	if (heights == null || heights.length != xCells || heights[0].length != yCells) calcHeights();

	// Four vertices in zigzag order, so the triangle strip reads them as two triangles.
	bApplet.beginShape(BApplet.TRIANGLE_STRIP);
	bApplet.vertex(scaleX * i * cellSizeX, scaleY * j * cellSizeY, scaleZ * heights[i][j]);
	bApplet.vertex(scaleX * (i + 1) * cellSizeX, scaleY * j * cellSizeY, scaleZ * heights[i + 1][j]);
	bApplet.vertex(scaleX * i * cellSizeX, scaleY * (j + 1) * cellSizeY, scaleZ * heights[i][j + 1]);
	bApplet.vertex(scaleX * (i + 1) * cellSizeX, scaleY * (j + 1) * cellSizeY, scaleZ * heights[i + 1][j + 1]);
	bApplet.endShape();

}

private final void init() {
xCells = 20;
yCells = 20;

}
HeightMap(BApplet setBApplet) { super(setBApplet,3);
init();
}

HeightMap(BApplet setBApplet,String setFile) { super(setBApplet,3);
init();
load(setFile);
}

}
