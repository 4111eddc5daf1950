/*
 * Checks the height, steepest-descent and image maps against small grayscale PNGs written to
 * temporary files. The images are read through the running example sketch, and what the maps draw
 * is recorded rather than drawn. The sketch is started once for the class and paused, so each test
 * uses the host's image loading and brightness without the frame thread running beside it. A new
 * Recorder for each test keeps one test's recorded shapes, vertices and lines apart from the next.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MapTest {
	static SketchDriver driver;
	Recorder recorder;

	@BeforeAll
	static void start() throws Exception {
		driver = new SketchDriver("mapExample");
		driver.pause(); // the host's brightness() is not for two threads at once
	}

	@AfterAll
	static void stop() {
		driver.stop();
	}

	@BeforeEach
	void record() {
		// Each test gets a new Recorder, so every count asserted below starts from zero.
		recorder = new Recorder(driver.applet);
	}

	/** Writes a grayscale PNG whose rows are these brightnesses, and returns its path. */
	static String image(int[][] rows) throws Exception {
		// TYPE_BYTE_GRAY keeps one sample per pixel, so each value written is the gray level
		// 0..255; every row takes the first row's width.
		BufferedImage image = new BufferedImage(rows[0].length, rows.length, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[0].length; x++) image.getRaster().setSample(x, y, 0, rows[y][x]);
		}
		File file = Files.createTempFile("map", ".png").toFile();
		ImageIO.write(image, "png", file);
		return file.getAbsolutePath();
	}

	/** 64 x 64, brightness 4 x the column: brighter to the right. */
	static String ramp() throws Exception {
		int[][] rows = new int[64][64];
		// Column 63 gives 252, so the ramp stays inside 0..255.
		for (int[] row : rows) for (int x = 0; x < 64; x++) row[x] = 4 * x;
		return image(rows);
	}

	/**
	 * Feeds the point (x, y) to the map and returns an output array of the map's outDim.
	 */
	float[] map(Map map, float x, float y) {
		float[] out = new float[map.outDim];
		map.map(new float[] { x, y }, out);
		return out;
	}

	@Test
	void heightMapSamplesItsGridAndDrawsTriangleStrips() throws Exception {
		HeightMap heightMap = new HeightMap(recorder, ramp());
		heightMap.drawSurface(100, 50, 10);
		assertEquals(19 * 19, recorder.shapes.size());
		assertEquals(BApplet.TRIANGLE_STRIP, recorder.shapes.get(0));
		for (int i = 1; i < 20; i++) {
			// Sample i of 20 falls on pixel column 64 / 20 * i = 3.2 i, where the ramp is 4 * 3.2
			// i bright; for i = 5 that is 64 / 255. Rows 7 and 19 agree because the ramp is the
			// same down each column.
			assertEquals(4 * 3.2f * i / 255, heightMap.heights[i][7], 1e-4);
			assertEquals(heightMap.heights[i][7], heightMap.heights[i][19], 1e-6);
		}
		float[] last = recorder.vertices.get(recorder.vertices.size() - 1);
		// The last vertex is the far corner, sample 19 of 20: 100 / 20 * 19 = 95 across, 50 / 20 *
		// 19 = 47.5 down, raised 10 times its height.
		assertArrayEquals(new float[] { 95, 47.5f, 10 * heightMap.heights[19][19] }, last, 1e-4f);
		// After the next draw the test expects 10 columns of heights, giving 9 x 19 more shapes
		// after the first 361.
		heightMap.xCells = 10;
		heightMap.drawSurface(100, 50, 10);
		assertEquals(10, heightMap.heights.length);
		assertEquals(19 * 19 + 9 * 19, recorder.shapes.size());
	}

	@Test
	void steepestMapPointsDownhill() throws Exception {
		SteepestMap ramp = new SteepestMap(recorder, ramp());
		float[] out = map(ramp, 0.5f, 0.5f);
		assertEquals(0.5f, out[0], 1e-4); // half a turn: towards the darker left
		// The magnitude matches the ramp's rise of 4 per pixel column, as a fraction of 255.
		assertEquals(4 / 255f, out[1], 1e-3);
		ramp.draw2DVectors(100, 100, 4, 4, 10);
		assertEquals(16, recorder.lines.size());
		// Recorder ignores translate, so every line is recorded in local coordinates; each end x
		// below zero with end y zero means every arrow points left and level.
		for (float[] line : recorder.lines) {
			assertTrue(line[2] < 0);
			assertEquals(0, line[3], 1e-5);
		}
		SteepestMap step = new SteepestMap(recorder, image(new int[][] { { 0, 255 }, { 0, 255 } }));
		// Without interpolation the jump from 0 to 255 happens between the two pixels.
		step.interpMode = Map.INTERP_NONE;
		assertEquals(1, map(step, 0.53f, 0.5f)[1]); // capped
		int[][] pit = new int[5][5];
		for (int[] row : pit) java.util.Arrays.fill(row, 255);
		pit[2][2] = 0;
		// At (0.4, 0.4), 0.4 * 5 = 2 lands on the one dark pixel of the bright 5 x 5 field, where
		// no neighbour is lower, so the magnitude is 0.
		assertEquals(0, map(new SteepestMap(recorder, image(pit)), 0.4f, 0.4f)[1]);
	}

	@Test
	void imageMapSamplesByItsInterpolationMode() throws Exception {
		ImageMap imageMap = new ImageMap(recorder, 1, image(new int[][] { { 0, 100, 250, 40 } }));
		// bicubic by default, with B-spline weights 1/6, 2/3, 1/6 at a pixel
		assertEquals((100 * 2 / 3f + 250 / 6f) / 255, map(imageMap, 0.25f, 0)[0], 1e-4);
		// 1.5 lies past the right edge, and the expected value there is 0.
		assertEquals(0, map(imageMap, 1.5f, 0)[0]);
		imageMap.interpMode = Map.INTERP_BILINEAR;
		// 0.375 * 4 = 1.5, halfway between 100 and 250, so bilinear gives 175.
		assertEquals(175 / 255f, map(imageMap, 0.375f, 0)[0], 1e-5);
		imageMap.interpMode = Map.INTERP_NONE;
		// 0.3 * 4 = 1.2 picks pixel 1, brightness 100.
		assertEquals(100 / 255f, map(imageMap, 0.3f, 0)[0], 1e-6);
	}

	@Test
	void onlyTwoInTwoOutMapsDrawVectors() throws Exception {
		String ramp = ramp();
		new ImageMap(recorder, 1, ramp).draw2DVectors(100, 100, 3, 2, 10);
		new HeightMap(recorder, ramp).draw2DVectors(100, 100, 3, 2, 10);
		assertTrue(recorder.lines.isEmpty());
		// Only the map with two outputs draws, one line for each of the 3 x 2 grid points.
		new ImageMap(recorder, 2, ramp).draw2DVectors(100, 100, 3, 2, 10);
		assertEquals(6, recorder.lines.size());
		// cartesian: x is the brightness, y the second output, left at 0
		float[] first = recorder.lines.get(0);
		// The first arrow samples the middle of the first of 3 columns, pixel 64 / 6, so it is 10
		// * 4 * 64 / 6 / 255 long.
		assertEquals(10 * 4 * 64 / 6f / 255, first[2], 0.01);
		assertEquals(0, first[3]);
	}
}
