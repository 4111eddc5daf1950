import java.awt.event.MouseEvent;

/**
 * This example presents a hybrid particle-based approach to interactive form generation. It shows how
 * particles can be used to represent structural elements and forces in between them.<br>
 * Columns, beams, floors and walls are elements whose contact points are particles that get connected by springs.
 */
public class structuralRules4 extends BApplet {

	PSystem ps;
	Arcball arcball; // camera and rotate controls
	DXFOut dxfOut; // dxf file exporter for the snapshots
	Surface groundPlane; // if the surface handler is enabled, need to add a surface!
	
	// types of assemblies
	final int NUMBER_OF_ASSEMBLY_TYPES = 4;
	final int RANDOM_PLANES_ASSEMBLY = 0;
	final int RANDOM_COLUMNS_ASSEMBLY = 1;
	final int GRID_ASSEMBLY = 2;
	final int CARTESIAN_PLANES_ASSEMBLY = 3;
	
	// types of elements in assemblies
	final int COLUMN_ELEMENT = 1;
	final int BEAM_ELEMENT = 2;
	final int FLOOR_ELEMENT = 3;
	final int WALL_ELEMENT = 4;
	
	// functions of attachment points
	final int PARTICLE_PROVIDES_SUPPORT = 1;
	final int PARTICLE_NEEDS_SUPPORT = 2;
	final int PARTICLE_PROVIDES_AND_NEEDS_SUPPORT = 3;
	final int PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED = 4;
	
	// orientations
	final int NULL = 0;
	final int XY_PLANE = 1;
	final int XZ_PLANE = 2;
	final int YZ_PLANE = 3;
	final int X_AXIS = 4;
	final int Y_AXIS = 5;
	final int Z_AXIS = 6;
	
	// types of visualizations
	final int DRAW_ALL = 1;
	final int DRAW_SUPPORTED = 2;
	final int DRAW_UNSUPPORTED = 3;
	final int DRAW_BUBBLE_DIAGRAM = 4;
	
	// minimum wall thickness (equals x or y size of wall)
	final float MIN_WALL_THICKNESS = 1.0f;
	
	// maximum number of assemblies
	final int MAXIMUM_NUMBER_OF_ASSEMBLIES = 10;
	Assembly[] assemblies = new Assembly[MAXIMUM_NUMBER_OF_ASSEMBLIES];
	
	Button toggleArcball;
	Button[] select;
	Slider nodeSize;
	
	int numberOfAssemblies = 0;
	int currentAssemblyType = RANDOM_PLANES_ASSEMBLY; // type of assembly to create next, random planes assembly by default
	float zoomFactor = 1.0f; // screen zoom factor
	int visualization = DRAW_ALL; // what should be displayed and how
	
	BFont futura; // font
	
	float zPosition = 0; // used to move the selection plane up and down, can increase/decrease via middle mouse button
	boolean gui = true; // whether to display the user interface
	int fileNum = 0;
	
	final int selectRadius = 50;
	
	/**
	 * Initializes colors and fonts, calls methods to create buttons.
	 */
	void setup() {
		dxfOut = (DXFOut) loadPlugin("DXFOut");
		dxfOut.setTriggerKey('w', "out0.dxf");

		size(800,500);
		noLights();

		futura = loadFont("Futura-Medium.vlw.gz");
		textFont(futura, 15);

		arcball = (Arcball) loadPlugin("Arcball");

		ps = (PSystem) loadPlugin("PSystem");
		ps.setGravity(0.0f);
		groundPlane = ps.loadSurface("ground.obj");

		toggleArcball = new Button(10,height-20,10,10,"toggle rotation");
	
		select = new Button[NUMBER_OF_ASSEMBLY_TYPES];
		for (int i=0; i<NUMBER_OF_ASSEMBLY_TYPES; i++) {
			select[i] = new Button(10,10+i*20,10,10,"");
		}
		select[currentAssemblyType].switchColor();
		select[0].label = "random planes assembly";
		select[1].label = "random columns assembly";
		select[2].label = "grid assembly";
		select[3].label = "cartesian planes assembly";
		nodeSize = new Slider(width-220,10,200,1,101,25);
	}

	/**
	 * Updates 2D scene, then draws 3D scene.
	 */
	void loop() {
		background(255);

		dxfOut.DXFlayer(0);
		
		if (gui) {
			toggleArcball.drawButton();
			// The arcball is toggled only once per press, because the button reports true only on
			// the first frame of a press.
			if (toggleArcball.checkIfButtonPressed()) arcball.enabled = !arcball.enabled;
			for (int i=0; i<NUMBER_OF_ASSEMBLY_TYPES; i++) {
				select[i].drawButton();
				// The previously selected button's color is switched back before the new one is
				// switched on, so exactly one selection button shows the active color.
				if (select[i].checkIfButtonPressed()) {
					select[currentAssemblyType].switchColor();
					currentAssemblyType = i;
					select[i].switchColor();
				}
			}
			stroke(0xFFFF9900);
			fill(0xFFFF9900);
			text(zoomFactor, width-45, height-10);
			nodeSize.updateSlider();
		}
		
		// look for possible connections at the end of elements
		checkForAllPossibleConnections();
		
		translate(width/2, height/2);
		scale(zoomFactor);
		
		arcball.run();
		
		if (gui) drawZPlane(); // draw selection plane
		
		dxfOut.DXFlayer(2);
		stroke(0,100,100, 50);
		fill(0,50,50, 50);
		groundPlane.draw();
		
		// draw assembly
		for (int i=0; i<numberOfAssemblies; i++) {
			// Each assembly follows its center particle before it is drawn, so the drawing matches
			// the moved positions.
			assemblies[i].updateAssembly();
			assemblies[i].drawAssembly();
		}
		
		if (gui) drawCrosshairs();

		/* update forces and poisition of particles */
		ps.draw();
	}

	void keyPressed() {
		if (key == '0') gui = !gui;
		if (key == '1') visualization = DRAW_ALL;
		if (key == '2') visualization = DRAW_SUPPORTED;
		if (key == '3') visualization = DRAW_UNSUPPORTED;
		if (key == '4') visualization = DRAW_BUBBLE_DIAGRAM;
		if (key == ' ') arcball.enabled = !arcball.enabled;
		if (key == '-') zoomFactor -= 0.1f;
		if (key == '=' || key == '+') zoomFactor += 0.1f;
		if (key == 'w') {
			fileNum++;
			dxfOut.setTriggerKey('w', "out"+fileNum+".dxf");
		}
	}
	
	/**
	 * Looks for empty contact points on existing elements and checks if another element is close enough to establish a spring.
	 */
	void checkForAllPossibleConnections() {
		// With a single assembly there is nothing to connect to, because connections are only made
		// between different assemblies.
		if (numberOfAssemblies > 1) { // only need this if there is more than one assembly
			for (int i=0; i<numberOfAssemblies; i++) {
				for (int j=0; j<assemblies[i].numberOfElements; j++) {
					for (int k=0; k<assemblies[i].elements[j].numberOfContactPoints; k++) {
						assemblies[i].elements[j].contactPoints[k].lookForPossibleConnections();
					}
				}
			}
		}
	}
	
	float distParticles(Particle a, Particle b) {
		return dist(a.pos[0], a.pos[1], a.pos[2], b.pos[0], b.pos[1], b.pos[2]);
	}
	
	void vertex(Particle p) {
		vertex(p.pos[0], p.pos[1], p.pos[2]);
	}
	
	void arrayCopy(float[] a, float[] b) {
		// The target array sets the length; if the source is shorter this fails with an index
		// error.
		for (int i=0; i<a.length; i++) { // go through all values of a (and number of values in b is assumed to be the same)
			a[i] = b[i]; // copy the individual values
		}	
	}
	
	/**
	 * Checks if the mouse is over the user interface.
	 * 
	 * @return
	 * false if the mouse is located over any of the buttons or the top strip of the screen; true otherwise
	 */
	boolean mouseNotOverAnyGUI() {
		if (toggleArcball.mouseOverButton()) return false;
		else {
			for (int i=0; i<NUMBER_OF_ASSEMBLY_TYPES; i++) {
				if (select[i].mouseOverButton()) return false;
			}
		}
		// The top 20 pixels count as part of the interface so that clicks there never create an
		// assembly.
		if (mouseY < 20) return false;
		
		return true;
	}
	
	/**
	 * To compose a 3D scene, there sometimes is a need to create a plane to select from within it. This method draws a
	 * selection plane that acts like a floor and nicely corresponds to the crosshairs, which displays where in 3D space
	 * the 2D planar mouse is right now. The z position of the floor can be changed using the middle mouse button.
	 */	
	void drawZPlane() {
		rectMode(CORNERS);
		stroke(128);
		fill(255,255,255, 50);
		push(); // move work in progress to selection plane
		translate(0, 0, zPosition);
		
		// insert pin at the corner of the plane
		push();
		stroke(0,0,255);
		fill(0,0,255);
		translate(-300, 300);
		box(3);
		pop();
		
		// draw grid with smaller lines and larger lines
		stroke(224);
		for (int i=-25; i<=25; i++) line( (i*12), -300, (i*12), 300 );
		for (int i=-25; i<=25; i++) line(-300, (i*12), 300, (i*12) );
		stroke(128);
		fill(255,255,255, 50);
		rect(-300, -300, 300, 300);
		for (int i=-5; i<=5; i++) line( (i*60), -300, (i*60), 300 );
		for (int i=-5; i<=5; i++) line(-300, (i*60), 300, (i*60) );
		pop();
	}	
	void drawCrosshairs() {
		stroke(255,0,0);
		line(mouseX-10 - width/2, mouseY - height/2, zPosition, mouseX+10 - width/2, mouseY - height/2, zPosition);
		line(mouseX - width/2, mouseY-10 - height/2, zPosition, mouseX - width/2, mouseY+10 - height/2, zPosition);	
		line(mouseX - width/2, mouseY - height/2, zPosition-10, mouseX - width/2, mouseY - height/2, zPosition+10);	
	}
	
	void mouseDragged() {
		if (middleMouseButtonDown) {
			// Moving the mouse down lowers the plane and moving it up raises it, by one unit per
			// pixel of vertical motion.
			zPosition -= (mouseY - lastY); // increase/decrease zPosition (up/down mouse movement = +/-)
			lastX = mouseX;
			lastY = mouseY;
		}		
	}
	
	float lastX, lastY;
	boolean middleMouseButtonDown;
	
	void mousePressed() {
		if (mouseEvent.getButton() == MouseEvent.BUTTON2) { // middle mouse button
			lastX = mouseX;
			lastY = mouseY;
			// Arcball rotation is held while the middle button moves the plane; it is released
			// again when the mouse button is released.
			arcball.fixed = true; // deactivate arcball rotation
			middleMouseButtonDown = true;
		}
		
		if(mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseNotOverAnyGUI()) { // left mouse button
			
			leftMouseButtonPressed = true;
			createAssembly = true;
			
			// check if any selectable particles are hovered over
			int num = -1;
			for(int i=0; i<numberOfAssemblies; i++) {
				// The wait flag blocks a second hover check during the same press, since it stays
				// set until the mouse is released.
				if(assemblies[i].center.hover == true && wait==false) {
					createAssembly = false;
					num = i;
					println("Hovering over node " + num + ".");
					break;
				}
			}
			
			// check if a particle has already been selected, in which case an attractive spring should be added
			// between this particle and the original one
			if (numberOfAssemblies > 0 && num >= 0) {
				// First click on a node marks it as the first selection; nothing else happens
				// until another node is clicked.
				if (numFirstSelectedParticle == -1 && assemblies[num].center.selected == false) {
					numFirstSelectedParticle = num;
					println("Node " + numFirstSelectedParticle + " selected.");
					assemblies[num].center.selected = true;
					wait = true;
					createAssembly = false;
					return;
				}
				else if (numFirstSelectedParticle == num) {
					assemblies[numFirstSelectedParticle].center.selected = false;
					numFirstSelectedParticle = -1;
					assemblies[num].center.selected = false;
					wait = true;
					createAssembly = false;					
					return;
				} 
				else if (numFirstSelectedParticle != -1 && numFirstSelectedParticle != num) {
					println("Make spring between nodes " + numFirstSelectedParticle + " and " + num + ".");
						Spring s = new Spring(assemblies[num].center, assemblies[numFirstSelectedParticle].center);
						ps.addForce(s);
						assemblies[num].center.selected = false;
						assemblies[numFirstSelectedParticle].center.selected = false;
						numFirstSelectedParticle = -1;	
						createAssembly = false;	
						wait = true;			
						return;
				}
			}
			
			// An assembly is created only when the click did not land on a node.
			if (createAssembly) createNewAssembly();
		}
		
		
	}
	
	void mouseReleased() {
		leftMouseButtonPressed = false;
		wait = false;
		// reactivate arcball rotation
		arcball.fixed = false;
		middleMouseButtonDown = false;
	}
	
	boolean leftMouseButtonPressed = false;
	boolean createAssembly = false;
	boolean wait = false;
	int numFirstSelectedParticle = -1;
	
	/**
	 * Creates a new assembly using a fixed base size of 100.
	 */
	void createNewAssembly() {
		createAssembly = false;
		// Clicks beyond the tenth assembly are ignored without notice.
		if (numberOfAssemblies < MAXIMUM_NUMBER_OF_ASSEMBLIES) {
			// The mouse is measured from the screen center to match the translate in loop; the
			// assembly is placed at the current height of the selection plane.
			assemblies[numberOfAssemblies] = new Assembly(currentAssemblyType, 100, mouseX - width/2, mouseY - height/2, zPosition);
			numberOfAssemblies++; // increment number of assemblies
		}
	}
	
	/**
	 * Custom button class.
	 */
	class Button {
		int xPos, yPos;
		int xSize, ySize;
		boolean wait = false;
		int c1 = 0xFFFF9900;
		int c2 = 0xFF0066FF;
		int current;
		String label;

		/* constructor */
		public Button(int xPos_, int yPos_, int xSize_, int ySize_, String label_) {
			xPos = xPos_;
			yPos = yPos_;
			xSize = xSize_;
			ySize = ySize_;
			label = label_;
			current = c1;
		}

		/* check if mouse is over a given button
		 * returns true
		 * 		only the first time the button is pressed
		 * returns false
		 * 		otherwise, resetting the wait period when the mouse button is lifted
		 */
		boolean checkIfButtonPressed() {
			// A press over the button returns true only once; wait stays set until the mouse is
			// released anywhere.
			if (mousePressed && mouseOverButton() && wait == false) {
				wait = true;	// enter the wait period until the button is lifted again
				return true;	// only return true the first time
			}
			if (mousePressed && mouseOverButton() && wait == true) {
				return false;
			}
			else if(!mousePressed) { // left mouse button is lifted, no more waiting period
				wait = false;
				return false;
			}
			else
				return false;
		}

		/* switchColor
		 * switch between the two colors for the button
		 */
		void switchColor() {
			if(current == c1)
				current = c2;
			else
				current = c1;
		}

		/* drawButton
		 * draws buttons on screen, using rectangles and labels
		 */
		void drawButton() {
			rectMode(CORNER);
			stroke(current);
			fill(current);
			rect(xPos, yPos, xSize, ySize);
			text(label, xPos+xSize+3, yPos+ySize);
		}

		/* mouseOverButton
		 * check if mouse is currently over the button area
		 */
		boolean mouseOverButton() {
			if (mouseX >= xPos && mouseX <= xPos+xSize && mouseY >= yPos && mouseY <= yPos+ySize) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Custom selectable particle class.
	 */	
	static class SelectableParticle extends Particle {
		
		final structuralRules4 owner;
		
		boolean wait = false;		// the initial value for whether or not the mouse has been released after pressed
		boolean hover = false;		// whether the mouse is close to this particle on screen
		boolean selected = false;	// to determine if this particle has been selected
		float radius;				// collision radius, also drawn in the bubble diagram

		/* draw
		 * renders the particle on screen (calculated by PSystem class)
		 */
		void draw() {
			owner.push();
				// check if the mouse if over this particle
				float screenX = owner.screenX(pos[0], pos[1], pos[2]);
				float screenY = owner.screenY(pos[0], pos[1], pos[2]);
				float d = dist(owner.mouseX, owner.mouseY, screenX, screenY); // distance to particle in screen space
				owner.dxfOut.DXFlayer(0);
				owner.translate(pos[0], pos[1], pos[2]);
				owner.stroke(192);
				owner.fill(192);
				owner.box(3);
				if (owner.visualization==owner.DRAW_BUBBLE_DIAGRAM) {
					owner.noStroke();
					owner.fill(128,128,128,100);
					owner.sphere(radius);
				}
				// Hover is decided by a screen distance under 50 pixels, measured with the current
				// transform before the translate.
				if (d < owner.selectRadius) hover = true;
				else        hover = false;	
				// Selected or hovered particles get a red box drawn over the grey one.
				if (selected || hover) {
					owner.stroke(255,0,0);
					owner.fill(255,0,0);
					owner.box(3);
				}
			owner.pop();
		}

		/* constructor */
		public SelectableParticle(structuralRules4 theOwner, float r) {
			owner = theOwner;
			
			radius = r;
			// The collision radius is the slider value when the assembly is made; changing the
			// slider later does not affect existing particles.
			this.enableCollision(radius);
		}
	}	
	
	/**
	 * Custom class to control attachment points.
	 */	
	static class ContactParticle extends Particle {
		
		boolean particleIsSupportingAnotherElement; // whether this particle is supporting another element
		boolean particleIsBeingSupported; // whether this particle is being supported by another element
		int numberOfOwningAssembly; // number of assembly this particle belongs to
		int numberOfOwningElement; // number of element that owns this particle
		int type; // type of particle determines whether it is supported, or supports the attachment of elements
		float seekingRadius; // radius within which this particle tests if any other particles are in the way
		
		final structuralRules4 owner;
		
		/* lookForPossibleConnections
		 * establishes a connection with a particle that is in its seeking range
		 */
		void lookForPossibleConnections() {
			// to look for possible connections only if the particle is not yet occupied, i.e. supporting another element
			if ((particleIsSupportingAnotherElement == false) && 
					(type == owner.PARTICLE_PROVIDES_SUPPORT || 
					 type == owner.PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED && particleIsBeingSupported == true || 
					 type == owner.PARTICLE_PROVIDES_AND_NEEDS_SUPPORT)
			   ) {
			    // go through all assemblies
				for (int i=0; i<owner.numberOfAssemblies; i++) {
					// find a particle that is not in the same assembly
					if (i!=numberOfOwningAssembly) {
						// go through all elements
						for (int j=0; j<owner.assemblies[i].numberOfElements; j++) {
							// go through all contact points of elements
							for (int k=0; k<owner.assemblies[i].elements[j].numberOfContactPoints; k++) {
								// The seeking radius is 10, so the two particles must lie closer
								// than 10 units for a spring to form.
								if (owner.distParticles(this, owner.assemblies[i].elements[j].contactPoints[k]) < seekingRadius) { // if there is a particle in range
									// A target particle that only provides support is never
									// chosen, so two pure support points never join each other.
									if (   // if particle is leech
										   owner.assemblies[i].elements[j].contactPoints[k].type == owner.PARTICLE_NEEDS_SUPPORT ||
											// if particle is a supporting receptor
										   owner.assemblies[i].elements[j].contactPoints[k].type == owner.PARTICLE_PROVIDES_AND_NEEDS_SUPPORT ||
											// if it is a particle that supports only when supported 
										   owner.assemblies[i].elements[j].contactPoints[k].type == owner.PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED
									   ) {
										// add a spring between this and the other particle
										Spring s = new Spring(this, owner.assemblies[i].elements[j].contactPoints[k]);
										// The spring is added to the particle system before its
										// strength, rest length and damping are set; these values
										// are read later when the system runs.
										owner.ps.addForce(s);
										s.strength = 0.3f;
										s.restLength = 0.1f;
										s.damping = 0.1f;
										// Once set, this flag is never cleared here, so each
										// support particle makes at most one spring and stops
										// searching after that.
										particleIsSupportingAnotherElement = true;
										// change receptors of other particle
										owner.assemblies[i].elements[j].contactPoints[k].particleIsBeingSupported = true;
										// set flags that determine that the elements are now affected by physics
										owner.assemblies[numberOfOwningAssembly].elements[numberOfOwningElement].elementIsConnected = true;
										owner.assemblies[i].elements[j].elementIsConnected = true;
										return;
									}
								}
							}
						}
					}
				}
			}
		}

		/* draw
		 * renders the particle on screen (calculated by PSystem class)
		 */
		void draw() {
			// Particles that both provide and need support keep whatever stroke and fill were set
			// before.
			if (type == owner.PARTICLE_PROVIDES_SUPPORT) {
				owner.stroke(0,0,128);
				owner.fill(0,0,128);
			}
			if (type == owner.PARTICLE_NEEDS_SUPPORT) {
				owner.stroke(128,0,0);
				owner.fill(128,0,0);
			}
			if (type == owner.PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED) {
				owner.stroke(128,0,128);
				owner.fill(128,0,128);
			}
			owner.push();
				owner.dxfOut.DXFlayer(3);
				owner.translate(pos[0], pos[1], pos[2]);
				owner.box(1);
			owner.pop();
		}

		/* constructor */
		public ContactParticle(structuralRules4 theOwner, int sup, int num) {
			owner = theOwner;
			type = sup;
			numberOfOwningElement = num;
			particleIsSupportingAnotherElement = false;
			particleIsBeingSupported = false;
			seekingRadius = 10;
			// The owning assembly's index is taken as the current count because the assembly being
			// built is stored at that slot only after its constructor returns; contact particles
			// must be created inside that constructor for this to hold.
			numberOfOwningAssembly = owner.numberOfAssemblies; // this particle's assembly is not yet created
		}
	}
	
	/**
	 * Custom slider class.
	 */
	class Slider {
		float value,minValue,maxValue;
		float posX,posY;
		float sLength,sHeight = 3;
		int sliderBoxColor;
		float startValue;

		/* update
		 *  parse the GUI position of the slider to a usable scale, adjust accordinly and display the slider GUI
		 */
		void updateSlider() {
			if (mousePressed && mouseOverSlider()) {	// is the mouse pressed over the slider
				// The value maps the mouse position along the slider to the range between the
				// minimum and maximum. With a length of 200 from 1 to 101, a mouse 50 pixels in
				// gives 26.
				value = (mouseX-posX)/sLength*(maxValue-minValue) + minValue;
			}

			drawSlider();
		}

		/* drawSlider
		 * draws the slider
		 */
		void drawSlider() {
			stroke(200);
			line(posX,posY,posX+sLength,posY);
			line(posX,posY-sHeight,posX,posY+sHeight);
			line(posX+sLength,posY-sHeight,posX+sLength,posY+sHeight);
			// This tick marks the starting value, so the user can see where the slider began.
			line(posX+sLength*((startValue-minValue)/(maxValue-minValue)),posY-sHeight,posX+sLength*((startValue-minValue)/(maxValue-minValue)),posY+sHeight);
			rectMode(CENTER);
			stroke(sliderBoxColor);
			fill(sliderBoxColor);
			rect(posX+sLength*((value-minValue)/(maxValue-minValue)),posY,sHeight*2,sHeight*2);
		}

		/* setSliderColor
		 * sets the color of the slider box
		 */
		void setSliderColor(int r, int g, int b) {
			sliderBoxColor = color(r, g, b);
		}

		/* mouseOverSlider
		 * check if the mouse is currently over the GUI slider
		 */
		boolean mouseOverSlider() {
			if (mouseX >= posX && mouseX <= posX+sLength && mouseY >= posY-sHeight && mouseY <= posY+sHeight) {
				return true;
			} else {
				return false;
			}
		}

		/* constructor */
		public Slider(float posX_, float posY_, float sLength_, float minVal_, float maxVal_, float startValue_) {
			posX = posX_;
			posY = posY_;
			sLength = sLength_;
			minValue = minVal_;
			maxValue = maxVal_;
			value = startValue_;
			startValue = startValue_;
			sliderBoxColor = color(255,153,0);
		}
	}	
	
	/**
	 * Custom assembly class.
	 */
	class Assembly {
		int type; // type of assembly (NOTE: this constant is used across elements to determine their type)
		int numberOfElements; // number of elements that belong to this assembly
		Element[] elements; // the array of elements
		float[] position = new float[3]; // the position of the assembly
		float size; // base size
		SelectableParticle center; // center particle of assembly
		
		void drawAssembly() {
			// go through all elements and draw them
			for (int i=0; i<numberOfElements; i++) {
				elements[i].drawElement();
			}			
		}
		void updateAssembly() {
			float[] delta = new float[3];
			
			// Nothing moves unless the center particle has drifted from the stored position; the
			// center is the only particle whose motion carries the whole assembly along.
			if (center.pos[0] == position[0] && center.pos[1] == position[1] && center.pos[2] == position[2]) return;
			for (int i=0; i<3; i++ ) {
				// The delta is the center's drift since the last frame, so adding it to every
				// element and contact point keeps their offsets from the center fixed. For
				// example, a center moving from 10 to 13 in x shifts every contact point by 3.
				delta[i] = center.pos[i] - position[i];
				position[i] += delta[i];
				
				for (int j=0; j<numberOfElements; j++) {
					elements[j].position[i] += delta[i];
					
					for (int k=0; k<elements[j].numberOfContactPoints; k++) {
						// Contact points are shifted directly here, so this change is added to
						// whatever the particle system itself does to them in the same frame.
						elements[j].contactPoints[k].pos[i] = elements[j].contactPoints[k].pos[i] + delta[i];						
					}
				}
			}
		}

		/* constructor */
		public Assembly(int type_, float size_, float x, float y, float z) {
			println("New assembly created.");
			type = type_;
			size = size_;
			position[0] = x;
			position[1] = y;
			position[2] = z;
			// The center particle is created with the current slider value as its collision
			// radius.
			center = new SelectableParticle(structuralRules4.this, nodeSize.value);
			ps.addParticle(center);
			center.setPos(position[0], position[1], position[2]);

			// random assembly
			if (type == RANDOM_PLANES_ASSEMBLY) { // 0

				numberOfElements = 20;
				elements = new Element[numberOfElements];
				float[] elementPos = new float[3];

				for (int i=0; i<numberOfElements; i++) {
					// Casting a random value below 2 gives 0 or 1, which picks floor or wall with
					// equal odds.
					int choice = (int) random(0,2.0f);
					for (int j=0; j<3; j++) {
						elementPos[j] = position[j] + random(-size/2.0f,size/2.0f);
					}
					if (choice==0) {
						elements[i] = new Element(type_, FLOOR_ELEMENT, i, NULL, elementPos);
					} else {
						elements[i] = new Element(type_, WALL_ELEMENT, i, NULL, elementPos);
					}
				}
			}

			// random columns assembly
			if (type == RANDOM_COLUMNS_ASSEMBLY) { // 1
				
				numberOfElements = 4*4;
				elements = new Element[numberOfElements];
				float[] elementPos = new float[3];

				// create an array of columns based on the size and position parameters
				for (int i=0;i<4;i++) {
					for (int j=0; j< 4; j++) {
						// With a base size of 100 the four columns sit at −50, about −16.7, about
						// 16.7 and 50 around the assembly position.
						elementPos[0] = size*j/3 - size/2.0f + position[0];
						elementPos[1] = size*i/3 - size/2.0f + position[1];
						elementPos[2] = 0.0f + position[2];
						elements[i*4+j] = new Element(type_, COLUMN_ELEMENT, i*4+j, NULL, elementPos);
						// The top contact point gets a random height of up to 75 above or below
						// the element position.
						elements[i*4+j].contactPoints[0].pos[2] = elements[i*4+j].position[2] + random(-75.0f,75.0f);
						// The bottom contact point is placed one full column height below the
						// element position, not half of it as the constructor set.
						elements[i*4+j].contactPoints[1].pos[2] = elements[i*4+j].position[2] - elements[i*4+j].dimensions[2];
					}
				}
			}
			
			// basic grid
			if (type == GRID_ASSEMBLY) { // 2
				
				numberOfElements = 4*4*3;
				elements = new Element[numberOfElements];
				float[] elementPos = new float[3];

				// create an array of columns based on the size and position parameters
				for (int i=0; i<4; i++) {
					for (int j=0; j< 4; j++) {
						elementPos[0] = size*j/3 - size/2.0f + position[0];
						elementPos[1] = size*i/3 - size/2.0f + position[1];
						elementPos[2] = 0.0f + position[2];
						elements[i*4+j] = new Element(type_, COLUMN_ELEMENT, i*4+j, NULL, elementPos);
					}
				}
				// add second layer of beams along the y axis
				for (int i=0; i<4; i++) {
					for (int j=0; j<4; j++) {
						elementPos[0] = size*j/3 - size/2.0f + position[0];
						elementPos[1] = 0.0f + position[1];
						elementPos[2] = size*i/3 - size/2.0f + position[2];
						// Beam indices start at 16 because the first 16 slots hold the columns.
						elements[i*4+j + 16] = new Element(type_, BEAM_ELEMENT, i*4+j+16, Y_AXIS, elementPos);
					}
				}				
				// add third layer of beams along the x axis
				for (int i=0; i<4; i++) {
					for (int j=0; j<4; j++) {
						elementPos[0] = 0.0f + position[0];
						elementPos[1] = size*j/3 - size/2.0f + position[1];
						elementPos[2] = size*i/3 - size/2.0f + position[2];
						// The x beams start at index 32, after 16 columns and 16 y beams, for 48
						// elements in all.
						elements[i*4+j + 32] = new Element(type_, BEAM_ELEMENT, i*4+j+32, X_AXIS, elementPos);
					}
				}				
			}
			
			// cartesian planes assembly
			if (type == CARTESIAN_PLANES_ASSEMBLY) { // 3
				
				// three layers (xy floors, xz and yz walls) of 4 x 3 x 3 elements each
				numberOfElements = 4*3*3*3;
				elements = new Element[numberOfElements];
				float[] elementPos = new float[3];

				// first layer xy
				for (float i=0; i<4; i++) {
					for (float j=0; j<3; j++) {
						for (float k=0; k<3; k++) {
							elementPos[0] = (j - 1.0f) * (size/3) + position[0];
							elementPos[1] = (k - 1.0f) * (size/3) + position[1];
							// Layers are spaced one third of the size apart and lowered by one
							// sixth. With size 100, i from 0 to 3 gives heights of about −50,
							// −16.7, 16.7 and 50 around the position.
							elementPos[2] = (i - 1.0f) * (size/3) + position[2] - size/6.0f;
							elements[(int)(i*9+j*3+k)] = new Element(type_, FLOOR_ELEMENT, (int)(i*9+j*3+k), NULL, elementPos);
						}
					}
				}
				// second layer xz
				for (float i=0; i<4; i++) {
					for (float j=0; j<3; j++) {
						for (float k=0; k<3; k++) {
							elementPos[0] = (j - 1.0f) * (size/3) + position[0];
							elementPos[1] = (i - 1.0f) * (size/3) + position[1] - size/6.0f;
							elementPos[2] = (k - 1.0f) * (size/3) + position[2];
							elements[(int)(i*9+j*3+k) + 36] = new Element(type_, WALL_ELEMENT, (int)(i*9+j*3+k) + 36, XZ_PLANE, elementPos);
						}
					}
				}
				// third layer yz
				for (float i=0; i<4; i++) {
					for (float j=0; j<3; j++) {
						for (float k=0; k<3; k++) {
							elementPos[0] = (i - 1.0f) * (size/3) + position[0] - size/6.0f;
							elementPos[1] = (j - 1.0f) * (size/3) + position[1];
							elementPos[2] = (k - 1.0f) * (size/3) + position[2];
							elements[(int)(i*9+j*3+k) + 72] = new Element(type_, WALL_ELEMENT, (int)(i*9+j*3+k) + 72, YZ_PLANE, elementPos);
						}
					}
				}
			}
		}			
	}
	
	/**
	 * Custom surface element class.
	 */
	class Element {
		int type, assemblyType, elementIndex, orientation;
		float[] dimensions = new float[3];
		float[] position = new float[3];
		boolean elementIsConnected; // if the element is connected to other elements, it will be drawn differently
		ContactParticle[] contactPoints;
		int numberOfContactPoints;
		
		void updateElement() {
			
		}
		
		void drawElement() {
			
			updateElement();
			
			// An element is drawn when its connected state matches the chosen visualization; the
			// bubble diagram draws no elements.
			if (elementIsConnected && ( (visualization == DRAW_ALL) || (visualization == DRAW_SUPPORTED) )
				||
				 !elementIsConnected && ( (visualization == DRAW_ALL) || (visualization == DRAW_UNSUPPORTED) )) {
			
				push();
				
				if (elementIsConnected) {
					dxfOut.DXFlayer(1);
					stroke(128,128,128,150);
					fill(192,192,192,100);
				} else {
					dxfOut.DXFlayer(4);
					stroke(128,0,0,150);
					fill(192,0,0,25);
				}

				if (type == FLOOR_ELEMENT) {
					beginShape(QUADS);
						// The floor slab is drawn from its four contact points, bottom face first
						// and then the four sides and the top. Each side is raised by the floor
						// thickness, so it follows the particles as they move.
						vertex(contactPoints[0]); vertex(contactPoints[1]);
						vertex(contactPoints[3]); vertex(contactPoints[2]);
						vertex(contactPoints[0]); vertex(contactPoints[1]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1], contactPoints[1].pos[2]+dimensions[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1], contactPoints[0].pos[2]+dimensions[2]);
						vertex(contactPoints[1]); vertex(contactPoints[3]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1], contactPoints[3].pos[2]+dimensions[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1], contactPoints[1].pos[2]+dimensions[2]);
						vertex(contactPoints[3]); vertex(contactPoints[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1], contactPoints[2].pos[2]+dimensions[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1], contactPoints[3].pos[2]+dimensions[2]);
						vertex(contactPoints[0]); vertex(contactPoints[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1], contactPoints[2].pos[2]+dimensions[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1], contactPoints[0].pos[2]+dimensions[2]);
						
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1], contactPoints[0].pos[2]+dimensions[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1], contactPoints[1].pos[2]+dimensions[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1], contactPoints[3].pos[2]+dimensions[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1], contactPoints[2].pos[2]+dimensions[2]);
					endShape();
				} else if (type == WALL_ELEMENT) {
					// A width of exactly 1 in x marks a wall lying in the yz plane, so thickness
					// is applied along x. Any other wall is thickened along y.
					if (dimensions[0] == MIN_WALL_THICKNESS) {
						beginShape(QUADS);
							vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1], contactPoints[0].pos[2]);
							vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1], contactPoints[1].pos[2]);
							vertex(contactPoints[3].pos[0]-dimensions[0]/2.0f, contactPoints[3].pos[1], contactPoints[3].pos[2]);
							vertex(contactPoints[2].pos[0]-dimensions[0]/2.0f, contactPoints[2].pos[1], contactPoints[2].pos[2]);
							vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1], contactPoints[0].pos[2]);
							vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1], contactPoints[0].pos[2]);
							vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1], contactPoints[1].pos[2]);
							vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1], contactPoints[1].pos[2]);
							vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1], contactPoints[1].pos[2]);
							vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1], contactPoints[1].pos[2]);
							vertex(contactPoints[3].pos[0]+dimensions[0]/2.0f, contactPoints[3].pos[1], contactPoints[3].pos[2]);
							vertex(contactPoints[3].pos[0]-dimensions[0]/2.0f, contactPoints[3].pos[1], contactPoints[3].pos[2]);
							vertex(contactPoints[3].pos[0]-dimensions[0]/2.0f, contactPoints[3].pos[1], contactPoints[3].pos[2]);
							vertex(contactPoints[3].pos[0]+dimensions[0]/2.0f, contactPoints[3].pos[1], contactPoints[3].pos[2]);
							vertex(contactPoints[2].pos[0]+dimensions[0]/2.0f, contactPoints[2].pos[1], contactPoints[2].pos[2]);
							vertex(contactPoints[2].pos[0]-dimensions[0]/2.0f, contactPoints[2].pos[1], contactPoints[2].pos[2]);
							vertex(contactPoints[2].pos[0]-dimensions[0]/2.0f, contactPoints[2].pos[1], contactPoints[2].pos[2]);
							vertex(contactPoints[2].pos[0]+dimensions[0]/2.0f, contactPoints[2].pos[1], contactPoints[2].pos[2]);
							vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1], contactPoints[0].pos[2]);
							vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1], contactPoints[0].pos[2]);
							vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1], contactPoints[0].pos[2]);
							vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1], contactPoints[1].pos[2]);
							vertex(contactPoints[3].pos[0]+dimensions[0]/2.0f, contactPoints[3].pos[1], contactPoints[3].pos[2]);
							vertex(contactPoints[2].pos[0]+dimensions[0]/2.0f, contactPoints[2].pos[1], contactPoints[2].pos[2]);
						endShape();						
					} else {
						beginShape(QUADS);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1]-dimensions[1]/2.0f, contactPoints[3].pos[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1]-dimensions[1]/2.0f, contactPoints[2].pos[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1]+dimensions[1]/2.0f, contactPoints[3].pos[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1]-dimensions[1]/2.0f, contactPoints[3].pos[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1]-dimensions[1]/2.0f, contactPoints[3].pos[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1]+dimensions[1]/2.0f, contactPoints[3].pos[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1]+dimensions[1]/2.0f, contactPoints[2].pos[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1]-dimensions[1]/2.0f, contactPoints[2].pos[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1]-dimensions[1]/2.0f, contactPoints[2].pos[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1]+dimensions[1]/2.0f, contactPoints[2].pos[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
						vertex(contactPoints[0].pos[0], contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
						vertex(contactPoints[1].pos[0], contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
						vertex(contactPoints[3].pos[0], contactPoints[3].pos[1]+dimensions[1]/2.0f, contactPoints[3].pos[2]);
						vertex(contactPoints[2].pos[0], contactPoints[2].pos[1]+dimensions[1]/2.0f, contactPoints[2].pos[2]);
						endShape();						
					}
				} else if (type == COLUMN_ELEMENT) {
					beginShape(QUADS);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
					endShape();

					beginShape(QUAD_STRIP);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]);
					endShape();
				} else if (type == BEAM_ELEMENT && orientation == X_AXIS) {

					beginShape(QUADS);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					endShape();

					beginShape(QUAD_STRIP);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]+dimensions[1]/2.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]+dimensions[1]/2.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-1.0f, contactPoints[0].pos[1]-dimensions[1]/2.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+1.0f, contactPoints[1].pos[1]-dimensions[1]/2.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					endShape();
				} else if (type == BEAM_ELEMENT && orientation == Y_AXIS) {

					beginShape(QUADS);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					endShape();

					beginShape(QUAD_STRIP);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]+dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]+dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]+dimensions[2]/2.0f);
					vertex(contactPoints[0].pos[0]-dimensions[0]/2.0f, contactPoints[0].pos[1]-1.0f, contactPoints[0].pos[2]-dimensions[2]/2.0f);
					vertex(contactPoints[1].pos[0]-dimensions[0]/2.0f, contactPoints[1].pos[1]+1.0f, contactPoints[1].pos[2]-dimensions[2]/2.0f);
					endShape();
				} else {
					// Types with no shape of their own are drawn as a box at the element position,
					// which ignores the contact points.
					translate(position[0], position[1], position[2]);
					box(dimensions[0], dimensions[1], dimensions[2]);					
				}
				
				pop();
			}
		}
		
		/* constructor */
		public Element(int type_a, int type_e, int numElement, int orientation_, float[] startPos) {
			assemblyType = type_a;
			type = type_e;
			elementIndex = numElement;
			orientation = orientation_;
			elementIsConnected = false;
			// The start position is copied because the assembly reuses one array for all of its
			// elements.
			arrayCopy(position, startPos);
			
			if (type == FLOOR_ELEMENT && assemblyType == RANDOM_PLANES_ASSEMBLY) {
				dimensions[0] = random(0,50) + 50;
				dimensions[1] = random(0,50) + 50;
				dimensions[2] = 2;
			}

			if (type == FLOOR_ELEMENT && assemblyType == CARTESIAN_PLANES_ASSEMBLY) {
				dimensions[0] = 30;
				dimensions[1] = 30;
				dimensions[2] = 2;
			}
			
			// dimensions will be between 50 and 100, except x or y, which is set to the wall thickness of 1
			if (type == WALL_ELEMENT && assemblyType == RANDOM_PLANES_ASSEMBLY) {
				for (int i=0; i<3; i++) { 
					dimensions[i] = random(0,50) + 50;
				}
				// value ranges from 0 to 1
				int value = (int) random(0,2.0f);
				// One of x or y, chosen at random, becomes the wall thickness of 1; z is never
				// chosen, so walls always stand upright.
				dimensions[value] = MIN_WALL_THICKNESS;
			}
			
			if (type == WALL_ELEMENT && assemblyType == CARTESIAN_PLANES_ASSEMBLY && orientation == XZ_PLANE) {
				dimensions[0] = 30;
				dimensions[1] = MIN_WALL_THICKNESS;
				dimensions[2] = 30;
			}
			
			if (type == WALL_ELEMENT && assemblyType == CARTESIAN_PLANES_ASSEMBLY && orientation == YZ_PLANE) {
				dimensions[0] = MIN_WALL_THICKNESS;
				dimensions[1] = 30;
				dimensions[2] = 30;
			}
			
			if (type == COLUMN_ELEMENT && assemblyType == RANDOM_COLUMNS_ASSEMBLY) {
				dimensions[0] = 2;
				dimensions[1] = 2;
				dimensions[2] = 100;
			}
			
			if (type == COLUMN_ELEMENT && assemblyType == GRID_ASSEMBLY) {
				dimensions[0] = 2;
				dimensions[1] = 2;
				dimensions[2] = 100;
			}
			
			if (type == BEAM_ELEMENT && assemblyType == GRID_ASSEMBLY) {
				if (orientation == X_AXIS) {
					dimensions[0] = 100;
					dimensions[1] = 2;
					dimensions[2] = 2;					
				}
				if (orientation == Y_AXIS) {
					dimensions[0] = 2;
					dimensions[1] = 100;
					dimensions[2] = 2;					
				}
			}			

			// add contact points to floor element
			if (type == FLOOR_ELEMENT) {
				numberOfContactPoints = 4;
				contactPoints = new ContactParticle[numberOfContactPoints];
				for (int i=0; i<numberOfContactPoints; i++) {
					// All four floor corners support others only once they are supported
					// themselves.
					contactPoints[i] = new ContactParticle(structuralRules4.this, PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED, elementIndex);
					ps.addParticle(contactPoints[i]);
				}
				contactPoints[0].setPos(position[0] - dimensions[0]/2.0f, position[1] - dimensions[1]/2.0f, position[2]);				
				contactPoints[1].setPos(position[0] + dimensions[0]/2.0f, position[1] - dimensions[1]/2.0f, position[2]);				
				contactPoints[2].setPos(position[0] - dimensions[0]/2.0f, position[1] + dimensions[1]/2.0f, position[2]);				
				contactPoints[3].setPos(position[0] + dimensions[0]/2.0f, position[1] + dimensions[1]/2.0f, position[2]);				
			}
			
			// add contact points to wall element
			if (type == WALL_ELEMENT) {
				numberOfContactPoints = 4;
				contactPoints = new ContactParticle[numberOfContactPoints];
				// The two top points of a wall provide support and the two bottom points need it.
				for (int i=0; i<2; i++) {
					contactPoints[i] = new ContactParticle(structuralRules4.this, PARTICLE_PROVIDES_SUPPORT, elementIndex); // support particle
					ps.addParticle(contactPoints[i]);
				}
				for (int i=2; i<4; i++) {
					contactPoints[i] = new ContactParticle(structuralRules4.this, PARTICLE_NEEDS_SUPPORT, elementIndex); // leech
					ps.addParticle(contactPoints[i]);
				}
				// This must use the same test as the drawing code, so that walls of thickness 1 in
				// x place their points along y.
				if (dimensions[0] == MIN_WALL_THICKNESS) {
					contactPoints[0].setPos(position[0],	position[1] - dimensions[1]/2.0f, position[2] + dimensions[2]/2.0f);
					contactPoints[1].setPos(position[0], 	position[1] + dimensions[1]/2.0f, position[2] + dimensions[2]/2.0f);
					contactPoints[2].setPos(position[0],	position[1] - dimensions[1]/2.0f, position[2] - dimensions[2]/2.0f);
					contactPoints[3].setPos(position[0], 	position[1] + dimensions[1]/2.0f, position[2] - dimensions[2]/2.0f);
				} else {
					contactPoints[0].setPos(position[0] - dimensions[0]/2.0f, position[1], position[2] + dimensions[2]/2.0f);
					contactPoints[1].setPos(position[0] + dimensions[0]/2.0f, position[1], position[2] + dimensions[2]/2.0f);
					contactPoints[2].setPos(position[0] - dimensions[0]/2.0f, position[1], position[2] - dimensions[2]/2.0f);
					contactPoints[3].setPos(position[0] + dimensions[0]/2.0f, position[1], position[2] - dimensions[2]/2.0f);
				}
			}
			
			// add contact points to column element
			if (type == COLUMN_ELEMENT) {
				numberOfContactPoints = 2;
				contactPoints = new ContactParticle[numberOfContactPoints];
				// A column's top point gives support and its bottom point needs it.
				contactPoints[0] = new ContactParticle(structuralRules4.this, PARTICLE_PROVIDES_SUPPORT, elementIndex);
				ps.addParticle(contactPoints[0]);
				contactPoints[0].setPos(position[0], position[1], position[2] + dimensions[2]/2.0f);
				contactPoints[1] = new ContactParticle(structuralRules4.this, PARTICLE_NEEDS_SUPPORT, elementIndex);
				ps.addParticle(contactPoints[1]);
				contactPoints[1].setPos(position[0], position[1], position[2] - dimensions[2]/2.0f);
			}
			
			// add contact points to beam element of type XAXIS
			if (type == BEAM_ELEMENT && orientation == X_AXIS) {
				numberOfContactPoints = 2;
				contactPoints = new ContactParticle[numberOfContactPoints];
				// Both beam ends support other elements only after they are supported themselves.
				contactPoints[0] = new ContactParticle(structuralRules4.this, PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED, elementIndex); 
				ps.addParticle(contactPoints[0]);
				contactPoints[0].setPos(position[0] - dimensions[0]/2.0f,position[1], position[2]); // particle on left
				contactPoints[1] = new ContactParticle(structuralRules4.this, PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED, elementIndex);
				ps.addParticle(contactPoints[1]);
				contactPoints[1].setPos(position[0] + dimensions[0]/2.0f,position[1], position[2]); // particle on right
			}
			
			// add contact points to beam element of type YAXIS
			if (type == BEAM_ELEMENT && orientation == Y_AXIS) {
				numberOfContactPoints = 2;
				contactPoints = new ContactParticle[numberOfContactPoints];
				contactPoints[0] = new ContactParticle(structuralRules4.this, PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED, elementIndex);
				ps.addParticle(contactPoints[0]);
				contactPoints[0].setPos(position[0],position[1] - dimensions[1]/2.0f, position[2]); // particle below
				contactPoints[1] = new ContactParticle(structuralRules4.this, PARTICLE_SUPPORTS_ONLY_IF_SUPPORTED, elementIndex);
				ps.addParticle(contactPoints[1]);
				contactPoints[1].setPos(position[0],position[1] + dimensions[1]/2.0f, position[2]); // particle above
			}
			
		}
	}	
}
