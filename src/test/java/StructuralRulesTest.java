/*
 * Drives the structuralRules4 sketch in a real window, started fresh for each test, by posting
 * mouse and key events and waiting for frames. It then reads the sketch's fields to check the
 * interface, the making of assemblies, the joining of contact points by springs, node attraction
 * and collision, the view controls and DXF export. The tests rely on the sketch's layout: type
 * buttons at x 15, spaced 20 apart from y 15, and a strip of controls along the top whose clicks
 * make no assembly.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import processing.core.PConstants;

class StructuralRulesTest {
	SketchDriver driver;
	structuralRules4 sketch;

	@BeforeEach
	void start() throws ReflectiveOperationException {
		// A new window for each test, so assemblies, springs, zoom and files from one test do not
		// carry over.
		driver = new SketchDriver("structuralRules4");
		sketch = (structuralRules4) driver.applet;
	}

	@AfterEach
	void stop() {
		driver.stop();
	}

	/**
	 * The button for type t sits at (15, 15 + 20 t); the driver lets two frames pass after each
	 * posted event.
	 */
	void choose(int type) {
		driver.move(15, 15 + type * 20);
		driver.mouse(processing.event.MouseEvent.PRESS, 15, 15 + type * 20, PConstants.LEFT);
		driver.mouse(processing.event.MouseEvent.RELEASE, 15, 15 + type * 20, PConstants.LEFT);
	}

	structuralRules4.Assembly assembly(int i) {
		return sketch.assemblies[i];
	}

	@Test
	void startShowsTheInterface() {
		assertEquals(800, sketch.width);
		assertEquals(500, sketch.height);
		// At start type 0 is chosen; the chosen button shows colour c2 and the others c1.
		assertEquals(sketch.select[0].c2, sketch.select[0].current);
		assertEquals("cartesian planes assembly", sketch.select[3].label);
		assertEquals("toggle rotation", sketch.toggleArcball.label);
		assertEquals(25, sketch.nodeSize.value);
	}

	@Test
	void aButtonChoosesTheAssemblyType() {
		choose(2);
		assertEquals(2, sketch.currentAssemblyType);
		assertEquals(sketch.select[2].c2, sketch.select[2].current);
		assertEquals(sketch.select[0].c1, sketch.select[0].current);
	}

	@Test
	void clicksMakeAssembliesOfTheChosenTypeUpToTen() {
		int[] elements = { 20, 16, 48 };
		for (int type = 0; type < 3; type++) {
			choose(type);
			driver.click(100 + type * 150, 150);
			structuralRules4.Assembly a = assembly(type);
			assertEquals(elements[type], a.numberOfElements);
			// A click at (100 + 150 t, 150) puts the centre at (150 t - 300, -100, 0), the window
			// point less 400 and 250, half of 800 x 500; for t = 0 that is (-300, -100).
			assertArrayEquals(new float[] { type * 150 - 300, -100, 0 }, a.center.pos);
		}
		assertEquals(16, count(assembly(2), sketch.COLUMN_ELEMENT));
		assertEquals(32, count(assembly(2), sketch.BEAM_ELEMENT));
		driver.click(400, 10); // the top strip belongs to the interface
		assertEquals(3, sketch.numberOfAssemblies);
		// Eight more clicks, laid out in two rows of up to six, bring the attempts to eleven, but
		// the count stops at ten.
		for (int i = 3; i < 11; i++) driver.click(100 + (i % 6) * 120, i < 6 ? 150 : 350);
		assertEquals(10, sketch.numberOfAssemblies);
	}

	static int count(structuralRules4.Assembly a, int type) {
		int n = 0;
		for (int i = 0; i < a.numberOfElements; i++) if (a.elements[i].type == type) n++;
		return n;
	}

	@Test
	void aCartesianPlanesAssemblyHoldsAllItsFloorsAndWalls() {
		choose(3);
		driver.click(400, 250);
		structuralRules4.Assembly a = assembly(0);
		assertEquals(108, a.numberOfElements);
		for (structuralRules4.Element e : a.elements) assertEquals(4, e.contactPoints.length);
		assertEquals(36, count(a, sketch.FLOOR_ELEMENT));
		assertEquals(72, count(a, sketch.WALL_ELEMENT));
		// The extra frames show the single click still made only one assembly.
		driver.frames(3);
		assertEquals(1, sketch.numberOfAssemblies);
	}

	@Test
	void contactPointsOfNearbyAssembliesJoinAndDrawTogether() {
		choose(2);
		// Clicks 105 apart put the centres at x -100 and 5.
		driver.click(300, 250);
		driver.click(405, 250);
		List<Spring> springs = sketch.ps.springs;
		assertFalse(springs.isEmpty());
		Spring s = springs.get(0);
		assertTrue(((structuralRules4.ContactParticle) s.a).particleIsSupportingAnotherElement);
		assertTrue(((structuralRules4.ContactParticle) s.b).particleIsBeingSupported);
		// the joined points were made 5 apart (columns at x -50 and -45)
		driver.frames(30);
		// Thirty frames of spring pulling bring the joined points within 1 of each other.
		assertTrue(sketch.distParticles(s.a, s.b) < 1);
		int connected = 0;
		for (structuralRules4.Element e : assembly(1).elements) if (e.elementIsConnected) connected++;
		// Only part of the second assembly's 48 elements count as connected.
		assertTrue(connected > 0 && connected < 48);
	}

	@Test
	void joinedNodesCloseInUntilTheirBubblesTouch() {
		choose(1);
		driver.click(200, 250);
		driver.click(500, 250);
		// Clicking a node once selects it, and clicking it again deselects it and resets
		// numFirstSelectedParticle to -1.
		driver.click(200, 250);
		assertTrue(assembly(0).center.selected);
		driver.click(200, 250);
		assertFalse(assembly(0).center.selected);
		assertEquals(-1, sketch.numFirstSelectedParticle);
		// Selecting one node and then another joins them, leaves both deselected and makes no new
		// assembly.
		driver.click(200, 250);
		driver.click(500, 250);
		assertFalse(assembly(0).center.selected || assembly(1).center.selected);
		assertEquals(2, sketch.numberOfAssemblies);
		driver.frames(200);
		float d = sketch.distParticles(assembly(0).center, assembly(1).center);
		// The default node size 25 is the node's radius, so touching bubbles sit 2 x 25 = 50
		// apart.
		assertEquals(50, d, 2);
		// each assembly follows its centre
		assertArrayEquals(assembly(1).center.pos, assembly(1).position, 0.01f);
		assertEquals(assembly(1).position[0] + 50, assembly(1).elements[15].position[0], 0.01f);
	}

	@Test
	void overlappingNodesArePushedApartAndTheirAssembliesFollow() {
		driver.click(780, 10); // node size 101
		choose(1);
		driver.click(300, 250);
		driver.click(400, 250);
		// The first element's offset from its assembly, taken before the push, has to survive it.
		float column = assembly(1).elements[0].position[0] - assembly(1).position[0];
		driver.frames(20);
		// Two radii of 101 make 202; the centres were placed 100 apart, so they overlapped and
		// were pushed out.
		assertEquals(202, sketch.distParticles(assembly(0).center, assembly(1).center), 1);
		assertArrayEquals(assembly(1).center.pos, assembly(1).position, 0.01f);
		assertEquals(column, assembly(1).elements[0].position[0] - assembly(1).position[0], 0.01f);
		// The push keeps the assembly in the plane z = 0.
		assertEquals(0, assembly(1).position[2], 0.01f);
	}

	@Test
	void supportRulesDecideWhichPointsJoin() throws InterruptedException {
		choose(2);
		driver.click(200, 250);
		driver.click(600, 250);
		// With frames stopped, the points placed below stay where they are put, and only the
		// explicit calls below look for connections.
		driver.pause();
		List<Spring> springs = sketch.ps.springs;
		// Assemblies 400 apart start with no springs.
		assertEquals(0, springs.size());
		// column tops provide support, column bottoms need it, beam ends support only once supported
		structuralRules4.ContactParticle topA = top(0, 0), topA2 = top(0, 1), topB = top(1, 0), topB2 = top(1, 1);
		structuralRules4.ContactParticle endA = assembly(0).elements[16].contactPoints[0];
		structuralRules4.ContactParticle endA2 = assembly(0).elements[17].contactPoints[0];
		structuralRules4.ContactParticle bottomB = assembly(1).elements[2].contactPoints[1];
		place(1000, topA, topB);
		place(2000, topA2, endA2);
		place(3000, endA, bottomB);
		sketch.checkForAllPossibleConnections();
		// Two tops, two points of one assembly, and an unsupported beam end over a column bottom
		// are all expected to stay apart.
		assertEquals(0, springs.size());
		place(3000, topB2, endA2);
		sketch.checkForAllPossibleConnections();
		sketch.checkForAllPossibleConnections();
		// After two passes there are two springs in order: topB2 supporting endA, then endA
		// supporting bottomB, so a beam end that has been supported goes on to support.
		assertEquals(2, springs.size());
		assertSame(topB2, springs.get(0).a);
		assertSame(endA, springs.get(0).b);
		assertSame(endA, springs.get(1).a);
		assertSame(bottomB, springs.get(1).b);
		// Though endA2 now sits at the same point, the test expects it to stay unsupported.
		assertFalse(endA2.particleIsBeingSupported);
	}

	structuralRules4.ContactParticle top(int assembly, int column) {
		return assembly(assembly).elements[column].contactPoints[0];
	}

	/**
	 * Stacks every point at (x, 0, 0), so their distance from each other is zero.
	 */
	static void place(float x, Particle... points) {
		for (Particle p : points) p.setPos(x, 0, 0);
	}

	@Test
	void keysSwitchTheViewAndTheInterface() {
		// The order 4, 2, 3, 1 makes each press change the visualization to its digit.
		char[] keys = { '4', '2', '3', '1' };
		for (char k : keys) {
			driver.key(k);
			assertEquals(k - '0', sketch.visualization);
		}
		// '0' toggles the interface off and then on again.
		driver.key('0');
		assertFalse(sketch.gui);
		driver.key('0');
		assertTrue(sketch.gui);
	}

	@Test
	void keysChangeTheZoom() {
		driver.key('-');
		// Steps are added, not multiplied: 1 - 0.1 = 0.9, then '=' and '+' each add 0.1 to give
		// 1.1, where multiplying by 1.1 twice would give 1.089.
		assertEquals(0.9f, sketch.zoomFactor, 1e-5);
		driver.key('=');
		driver.key('+');
		assertEquals(1.1f, sketch.zoomFactor, 1e-5);
	}

	@Test
	void aLeftDragTurnsTheViewUnlessRotationIsOff() {
		choose(1);
		driver.click(600, 250);
		// The drags run along y 10 in the top strip, so they make no assembly. After the first
		// space press rotation is off, and the node stays under (600, 250); after the second it is
		// back on, and the drag turns the node away.
		driver.key(' ');
		driver.drag(PConstants.LEFT, 250, 10, 550, 10);
		driver.move(600, 250);
		assertTrue(assembly(0).center.hover);
		driver.key(' ');
		driver.drag(PConstants.LEFT, 250, 10, 550, 10);
		driver.move(600, 250);
		assertFalse(assembly(0).center.hover);
	}

	@Test
	void aMiddleDragMovesTheSelectionPlane() {
		driver.drag(PConstants.CENTER, 400, 300, 400, 250);
		// A middle drag 50 up raises the selection plane to z 50, and the next node is placed on
		// it.
		assertEquals(50, sketch.zPosition);
		assertFalse(sketch.arcball.fixed);
		driver.click(600, 250);
		assertEquals(50, assembly(0).center.pos[2]);
	}

	@Test
	void theSliderSetsTheSizeOfNewNodes() {
		// A click at x 630 in the top strip sets node size 26, and the next node takes that as its
		// radius.
		driver.click(630, 10);
		assertEquals(26, sketch.nodeSize.value, 1e-4);
		assertEquals(0, sketch.numberOfAssemblies);
		driver.click(400, 250);
		assertEquals(26, assembly(0).center.radius, 1e-4);
	}

	@Test
	void eachWWritesTheNextFrameToTheNextFile() throws Exception {
		choose(2);
		driver.click(500, 250);
		File out0 = new File("out0.dxf"), out1 = new File("out1.dxf");
		// The files are deleted first, so only this test's writes can make them exist.
		out0.delete();
		out1.delete();
		driver.key('w');
		driver.frames(3);
		Map<String, List<Float>> faces = faces(out0);
		// Faces are counted by layer: 48 x 12 on layer 4, 96 x 12 on layer 3.
		assertEquals(48 * 12, faces.get("4").size());
		assertEquals(96 * 12, faces.get("3").size());
		assertEquals(2, faces.get("2").size());
		assertTrue(faces.get("0").size() > 12);
		// the assembly stands 100 right of the centre, and so do its faces
		assertEquals(100, faces.get("4").stream().mapToDouble(x -> x).average().getAsDouble(), 0.1);
		assertFalse(out1.exists());
		// A second 'w' goes to out1.dxf, so each press moves on to the next file name.
		driver.key('w');
		driver.frames(3);
		assertTrue(out1.exists());
	}

	/** The first x of each 3DFACE in a DXF file, by layer; checks that the file ends. */
	static Map<String, List<Float>> faces(File file) throws Exception {
		List<String> lines = Files.readAllLines(file.toPath());
		Map<String, List<Float>> faces = new HashMap<>();
		// DXF lines come in pairs, a group code and then its value, so stepping by 2 keeps i on
		// codes. In an entity written by the export, i + 3 is the layer after code 8 and i + 5 the
		// first corner's x after code 10.
		for (int i = 0; i + 5 < lines.size(); i += 2) {
			if (lines.get(i).equals("0") && lines.get(i + 1).equals("3DFACE")) {
				faces.computeIfAbsent(lines.get(i + 3), layer -> new ArrayList<>()).add(Float.parseFloat(lines.get(i + 5)));
			}
		}
		// The export writes EOF last, when its endDraw closes the file, so this shows the file was
		// finished.
		assertEquals("EOF", lines.get(lines.size() - 1));
		return faces;
	}
}
