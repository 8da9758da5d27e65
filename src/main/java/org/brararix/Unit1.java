package org.brararix;

import java.util.ArrayList;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.cysazo.MainWindow;

/**
 * A unit built from cells, each with four bottom nodes at quarter-cell offsets and a 3 by 3 grid
 * of top nodes at half-cell offsets. Cells step by half a cell, so neighbours share nodes: a grid
 * of Units_X by Units_Z cells has (Units_X+2)*(Units_Z+2) top and (Units_X+1)*(Units_Z+1) bottom
 * nodes, e.g. 16 and 9 for 2 by 2.
 */
public class Unit1 extends Unit {

	/**
	 * DefaultDepthRatio is set before setDepth because the argument reads it; Depth starts at
	 * 144*0.3535 = 50.904, and setNumberOfModules here does not change it.
	 */
	public Unit1(){
		System.out.println(this.getClass().toString() + ".Unit1()");
		setScale(144.0f);
		
		DefaultDepthRatio = 0.3535f;
		setDepth(144.0f*DefaultDepthRatio);
		
	}//Unit1
	
	/**
	 * One module stays one unit; more than one is doubled, so a count is either 1 or even. Zero or
	 * negative counts are stored as given and leave the span at 1.
	 */
	@Override
	public void setNumberOfModules(int x, int z){
		//more than one module is split into two units per module
		if(x>1){
			Units_X = 2*x;
		}else{
			Units_X = x;
		}
		if(z>1){
			Units_Z = 2*z;
		}else{
			Units_Z = z;
		}
		
		//fits correctly in X/Z direction
		float spansize = 1.0f;
		// The loop gives spansize = 1 + 0.5*(Units-1), the top grid width in cell units, since
		// centres step by 0.5 and top nodes reach 0.5 past the outer centres. Example: 3 modules,
		// 6 units, span 3.5, so ScaleX = Size_X/3.5 and top nodes run from -Size_X/2 to +Size_X/2.
		for(int i=1; i<Units_X ; i++){
			spansize = spansize + 0.5f;
		}
		// Scale follows X only; Z gets its own ScaleZ, so a cell can be stretched differently
		// along each axis.
		Scale = Size_X/spansize;
		ScaleX = Scale;
		
		// spansize is reused for Z, so the value printed below is the Z span.
		spansize = 1.0f;
		for(int i=1; i<Units_Z ; i++){
			spansize = spansize + 0.5f;
		}
		ScaleZ = Size_Z/spansize;
		
		System.out.println("Modules: "+Units_X+", "+Units_Z);
		System.out.println("Spansize:"+spansize);
		System.out.println("Scale:"+Scale);
	}//setNumberOfModules
	
	@Override
	public void exportX3D(){
		System.out.println(this.getClass().toString() + ".exportX3D()");
		super.exportX3D("UNIT1");
	}
		
	/**
	 * Rebuilds the node and connection lists from Units_X, Units_Z, ScaleX, ScaleZ and Depth as
	 * last set. Cell (i,j) is centred at (0.5*i-(Units_X-1)*0.25)*ScaleX along X (same form along
	 * Z), which centres the grid on the origin: with Units_X=2 the centres are at -0.25 and +0.25
	 * times ScaleX. Bottom nodes sit at -Depth/2, top nodes at +Depth/2.
	 */
	@Override
	public void processData(){
		System.out.println(this.getClass().toString() + ".processData()");
		System.out.println("processing data ("+Units_X+","+Units_Z+")!");
		//check if connectionList was already created
		if(connectionList==null){
			connectionList = new ArrayList<Connection>();
		}
		//check if pointList was already created
		if(pointList==null){
			pointList = new ArrayList<Node>();
		}
		//clear the list
		pointList.clear();
		// Both lists are emptied so that calling this again rebuilds the structure instead of
		// appending a second copy.
		connectionList.clear();
		//iterate over all cells
		for(int i=0;i<Units_X;i++){
			// i must stay the outer loop and both must count upward: cells look up nodes of
			// (i,j-1), (i-1,j) and (i-1,j-1) through FindPoint, and those cells must already be
			// built.
			for(int j=0;j<Units_Z;j++){
				// The first cell makes all 13 nodes and 32 connections. Around the centre T1 the
				// top nodes go T2 (+,+), T3 (0,+), T4 (-,+), T5 (-,0), T6 (-,-), T7 (0,-), T8
				// (+,-), T9 (+,0); B1 to B4 take the quadrants (+,+), (-,+), (-,-), (+,-) at 0.25.
				if(i==0&&j==0){//first one
					Node B1 = new Node( (0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,
										-Depth/2.0f,
										(0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "B1",i,j);
					Node B2 = new Node( (-0.25+0.5*i-(Units_X-1)*0.25)*ScaleX, 
										-Depth/2.0f, 
										(0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "B2",i,j);
					Node B3 = new Node( (-0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,
										-Depth/2.0f,
										(-0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "B3",i,j);
					Node B4 = new Node( (0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,
										-Depth/2.0f,
										(-0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "B4",i,j);
					Node T1 = new Node( (0+0.5*i-(Units_X-1)*0.25)*ScaleX, 
									 Depth/2.0f,
									 (0+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T1",i,j);
					Node T2 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T2",i,j);
					Node T3 = new Node( (0+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T3",i,j);
					Node T4 = new Node( (-0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T4",i,j);
					Node T5 = new Node( (-0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(0+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T5",i,j);
					Node T6 = new Node( (-0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(-0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T6",i,j);
					Node T7 = new Node( (0+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(-0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T7",i,j);
					Node T8 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(-0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T8",i,j);
					Node T9 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,
										Depth/2.0f,
										(0+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T9",i,j);
					//add connections
					 Connection B1B2 = new Connection(B1,B2);
					 Connection B2B3 = new Connection(B2,B3);
					 Connection B3B4 = new Connection(B3,B4);
					 Connection B4B1 = new Connection(B4,B1);
					 // The top layer gets four spokes from T1 and eight edges round the border.
					 Connection T1T3 = new Connection(T1,T3);
					 Connection T1T5 = new Connection(T1,T5);
					 Connection T1T7 = new Connection(T1,T7);
					 Connection T1T9 = new Connection(T1,T9);
					 Connection T2T3 = new Connection(T2,T3);
					 Connection T2T9 = new Connection(T2,T9);
					 Connection T4T3 = new Connection(T4,T3);
					 Connection T4T5 = new Connection(T4,T5);
					 Connection T6T5 = new Connection(T6,T5);
					 Connection T6T7 = new Connection(T6,T7);
					 Connection T8T7 = new Connection(T8,T7);
					 Connection T8T9 = new Connection(T8,T9);
					 
					 // Each bottom node is tied to the four top nodes of its own quadrant: T1, the
					 // corner above it and the two mid-edge nodes beside it.
					 Connection B1T1 = new Connection(B1,T1);
					 Connection B1T2 = new Connection(B1,T2);
					 Connection B1T3 = new Connection(B1,T3);
					 Connection B1T9 = new Connection(B1,T9);

					 Connection B2T1 = new Connection(B2,T1);
					 Connection B2T3 = new Connection(B2,T3);
					 Connection B2T4 = new Connection(B2,T4);
					 Connection B2T5 = new Connection(B2,T5);

					 Connection B3T1 = new Connection(B3,T1);
					 Connection B3T5 = new Connection(B3,T5);
					 Connection B3T6 = new Connection(B3,T6);
					 Connection B3T7 = new Connection(B3,T7);

					 Connection B4T1 = new Connection(B4,T1);
					 Connection B4T7 = new Connection(B4,T7);
					 Connection B4T8 = new Connection(B4,T8);
					 Connection B4T9 = new Connection(B4,T9);
					//add nodes to pointList
					 pointList.add(B1);
					 pointList.add(B2);
					 pointList.add(B3);
					 pointList.add(B4);
					 pointList.add(T1);
					 pointList.add(T2);
					 pointList.add(T3);
					 pointList.add(T4);
					 pointList.add(T5);
					 pointList.add(T6);
					 pointList.add(T7);
					 pointList.add(T8);
					 pointList.add(T9);
					//add connections to connectionList
					 connectionList.add(B1B2);
					 connectionList.add(B2B3);
					 connectionList.add(B3B4);
					 connectionList.add(B4B1);
					 connectionList.add(T1T3);
					 connectionList.add(T1T5);
					 connectionList.add(T1T7);
					 connectionList.add(T1T9);
					 connectionList.add(T2T3);
					 connectionList.add(T2T9);
					 connectionList.add(T4T3);
					 connectionList.add(T4T5);
					 connectionList.add(T6T5);
					 connectionList.add(T6T7);
					 connectionList.add(T8T7);
					 connectionList.add(T8T9);
					 
					 connectionList.add(B1T1);
					 connectionList.add(B1T2);
					 connectionList.add(B1T3);
					 connectionList.add(B1T9);

					 connectionList.add(B2T1);
					 connectionList.add(B2T3);
					 connectionList.add(B2T4);
					 connectionList.add(B2T5);

					 connectionList.add(B3T1);
					 connectionList.add(B3T5);
					 connectionList.add(B3T6);
					 connectionList.add(B3T7);

					 connectionList.add(B4T1);
					 connectionList.add(B4T7);
					 connectionList.add(B4T8);
					 connectionList.add(B4T9);

				}else if(i==0&&j>0){//first row
					 // In the first row the -Z side equals the +Z side of (i,j-1): B3, B4, T1, T5
					 // and T9 are that cell's B2, B1, T3, T4 and T2. Only the five new nodes go to
					 // pointList, so each shared node is listed once, and edges between two reused
					 // nodes are not made again since the earlier cell holds them.
					 Node B1 = new Node((0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,-Depth/2.0f,(0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ,"B1",i,j);
					 Node B2 = new Node((-0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,-Depth/2.0f,(0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ,"B2",i,j);
					 Node B3 = FindPoint("B2",i, j-1);
					 Node B4 = FindPoint("B1",i, j-1);
					 Node T1 = FindPoint("T3",i, j-1);
					 Node T2 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T2",i,j);
					 Node T3 = new Node( (0+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T3",i,j);
					 Node T4 = new Node( (-0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T4",i,j);
					 Node T5 = FindPoint("T4",i, j-1);
					 Node T9 = FindPoint("T2",i, j-1);
					//add connections
					 Connection B1B2 = new Connection(B1,B2);
					 Connection B2B3 = new Connection(B2,B3);
					 Connection B4B1 = new Connection(B4,B1);
					 Connection T1T3 = new Connection(T1,T3);
					 Connection T2T3 = new Connection(T2,T3);
					 Connection T2T9 = new Connection(T2,T9);
					 Connection T4T3 = new Connection(T4,T3);
					 Connection T4T5 = new Connection(T4,T5);

					 Connection B1T1 = new Connection(B1,T1);
					 Connection B1T2 = new Connection(B1,T2);
					 Connection B1T3 = new Connection(B1,T3);
					 Connection B1T9 = new Connection(B1,T9);

					 Connection B2T1 = new Connection(B2,T1);
					 Connection B2T3 = new Connection(B2,T3);
					 Connection B2T4 = new Connection(B2,T4);
					 Connection B2T5 = new Connection(B2,T5);
					//add nodes to pointList
					 pointList.add(B1);
					 pointList.add(B2);
					 pointList.add(T2);
					 pointList.add(T3);
					 pointList.add(T4);
					//add connections to connectionList
					 connectionList.add(B1B2);
					 connectionList.add(B2B3);
					 connectionList.add(B4B1);
					 connectionList.add(T1T3);
					 connectionList.add(T2T3);
					 connectionList.add(T2T9);
					 connectionList.add(T4T3);
					 connectionList.add(T4T5);

					 connectionList.add(B1T1);
					 connectionList.add(B1T2);
					 connectionList.add(B1T3);
					 connectionList.add(B1T9);

					 connectionList.add(B2T1);
					 connectionList.add(B2T3);
					 connectionList.add(B2T4);
					 connectionList.add(B2T5);

				}else if(i>0&&j==0){//first col
					 // In the first column the centre falls on T9 of (i-1,j): B2, B3, T1, T3 and
					 // T7 are that cell's B1, B4, T9, T2 and T8, and only B1, B4, T2, T8 and T9
					 // are new.
					 Node B1 = new Node((0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,-Depth/2.0f,(0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ,"B1",i,j);
					 Node B2 = FindPoint("B1",i-1, j);
					 Node B3 = FindPoint("B4",i-1, j);
					 Node B4 = new Node((0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,-Depth/2.0f,(-0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ,"B4",i,j);
					 Node T1 = FindPoint("T9",i-1, j);
					 Node T2 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T2",i,j);
					 Node T3 = FindPoint("T2",i-1, j);
					 Node T7 = FindPoint("T8",i-1, j);
					 Node T8 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(-0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T8",i,j);
					 Node T9 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(0+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T9",i,j);
					//add connections
					 Connection B1B2 = new Connection(B1,B2);
					 Connection B3B4 = new Connection(B3,B4);
					 Connection B4B1 = new Connection(B4,B1);
					 Connection T1T9 = new Connection(T1,T9);
					 Connection T2T3 = new Connection(T2,T3);
					 Connection T2T9 = new Connection(T2,T9);
					 Connection T8T7 = new Connection(T8,T7);
					 Connection T8T9 = new Connection(T8,T9);

					 Connection B1T1 = new Connection(B1,T1);
					 Connection B1T2 = new Connection(B1,T2);
					 Connection B1T3 = new Connection(B1,T3);
					 Connection B1T9 = new Connection(B1,T9);

					 Connection B4T1 = new Connection(B4,T1);
					 Connection B4T7 = new Connection(B4,T7);
					 Connection B4T8 = new Connection(B4,T8);
					 Connection B4T9 = new Connection(B4,T9);
					//add nodes to pointList
					 pointList.add(B1);
					 pointList.add(B4);
					 pointList.add(T2);
					 pointList.add(T8);
					 pointList.add(T9);
					//add connections to connectionList
					 connectionList.add(B1B2);
					 connectionList.add(B3B4);
					 connectionList.add(B4B1);
					 connectionList.add(T1T9);
					 connectionList.add(T2T3);
					 connectionList.add(T2T9);
					 connectionList.add(T8T7);
					 connectionList.add(T8T9);

					 connectionList.add(B1T1);
					 connectionList.add(B1T2);
					 connectionList.add(B1T3);
					 connectionList.add(B1T9);

					 connectionList.add(B4T1);
					 connectionList.add(B4T7);
					 connectionList.add(B4T8);
					 connectionList.add(B4T9);

				}else if(i>0&&j>0){//everything else
					 // Elsewhere only B1 and T2 are new: B2 and T3 come from (i-1,j), B4 and T9
					 // from (i,j-1), T1 from the diagonal cell (i-1,j-1). The other top nodes and
					 // all -X and -Z side edges already exist, so the cell adds 2 nodes and 8
					 // connections.
					 Node B1 = new Node((0.25+0.5*i-(Units_X-1)*0.25)*ScaleX,-Depth/2.0f,(0.25+0.5*j-(Units_Z-1)*0.25)*ScaleZ,"B1",i,j);
					 Node B2 = FindPoint("B1",i-1, j);
					 Node B4 = FindPoint("B1",i, j-1);
					 Node T1 = FindPoint("T2",i-1, j-1);
					 Node T2 = new Node( (0.5+0.5*i-(Units_X-1)*0.25)*ScaleX,Depth/2.0f,(0.5+0.5*j-(Units_Z-1)*0.25)*ScaleZ, "T2",i,j);
					 Node T3 = FindPoint("T2",i-1, j);
					 Node T9 = FindPoint("T2",i, j-1);
					//add connections
					 Connection B1B2 = new Connection(B1,B2);
					 Connection B4B1 = new Connection(B4,B1);
					 Connection T2T3 = new Connection(T2,T3);
					 Connection T2T9 = new Connection(T2,T9);

					 Connection B1T1 = new Connection(B1,T1);
					 Connection B1T2 = new Connection(B1,T2);
					 Connection B1T3 = new Connection(B1,T3);
					 Connection B1T9 = new Connection(B1,T9);
					//add nodes to pointList
					 pointList.add(B1);
					 pointList.add(T2);
					//add connections to connectionList
					 connectionList.add(B1B2);
					 connectionList.add(B4B1);
					 connectionList.add(T2T3);
					 connectionList.add(T2T9);

					 connectionList.add(B1T1);
					 connectionList.add(B1T2);
					 connectionList.add(B1T3);
					 connectionList.add(B1T9);

				}
			}//j
		}//i
	}//processData

	
	/**
	 * Sets ForceTop, ForceBottom and ForceWeb only for the flags that are true and only when
	 * Size_X equals Size_Z; otherwise, or for a support type not listed, the fields keep their
	 * earlier values. All formulas use Size_X and Units_X alone, which is why tb reports Units_X
	 * twice. tb may be null, in which case nothing is reported. Depth, Units_X and sin(theta) are
	 * divisors and must be non-zero.
	 */
	@Override
	public void preCalculateForce(MainWindow.SupportType support_type, float max_load, boolean top, boolean bottom, boolean web, StringBuilder tb){
		System.out.println(this.getClass().toString() + ".preCalculateForce()");
		//check if roof is regular in general
		if(Size_X==Size_Z){
			if(tb!=null){
				tb.append("\n\tNumber of units used in equations: "+Units_X+" by "+Units_X);
			}
			// CORNER, PYRAMID and TREE share these base forces; EDGE differs in M, V and the web
			// divisor, 2 instead of 3. V here reads TotalArea, which must already hold the area of
			// the current layout.
			if(support_type==MainWindow.SupportType.CORNER||support_type==MainWindow.SupportType.PYRAMID||
					support_type==MainWindow.SupportType.TREE){
				//calculate moment to each connection
				double M = 0.153*((Size_X/12.0)*(Size_X/12.0))*(Size_X/Units_X)*(max_load/1000.0)/12;
				//calculate shear forces to each connection
				double V = (TotalArea*(max_load/1000.0))/4;
				//the angle of connection to the chord
				double theta = Math.atan((1.4142135623730951)*Depth/(Size_X/Units_X));
				//calculate the forces for top/bottom/web
				if(top){
					// Top and bottom take the same magnitude 12*M/Depth with opposite signs, top
					// negative.
					double Ftop = -(12*M/Depth);
					ForceTop = (float) Ftop;
					if(tb!=null){
						tb.append("\n\tM: "+M);
						tb.append("\n\tV: "+V);
						tb.append("\n\ttheta: "+theta);
						tb.append("\n\tF(k): "+ForceTop);
					}
				}
				if( bottom){
					double Fbottom = 12*M/Depth;
					ForceBottom = (float) Fbottom;
					if(tb!=null){
						tb.append("\n\tM: "+M);
						tb.append("\n\tV: "+V);
						tb.append("\n\ttheta: "+theta);
						tb.append("\n\tF(k): "+Fbottom);
					}
				}
				if(web){
					double Fweb = -V/(3*Math.sin(theta));
					ForceWeb = (float) Fweb;
					if(tb!=null){
						tb.append("\n\tM: "+M);
						tb.append("\n\tV: "+V);
						tb.append("\n\ttheta: "+theta);
						tb.append("\n\tF(k): "+Fweb);
					}
				}
			}else if(support_type==MainWindow.SupportType.EDGE){
				//calculate moment to each connection
				double M = 8*((Size_X/12.0)*(Size_X/12.0))*(Size_X/Units_X)*(max_load/1000.0)/1168.9090924080292;
				//calculate shear forces to each connection
				double V = 8*(Size_X/12.0)*(Size_X/Units_X)*(max_load/1000.0)/372.07532016359784;
				//the angle of connection to the chord
				double theta = Math.atan((1.4142135623730951)*Depth/(Size_X/Units_X));
				//calculate the forces for top/bottom/web
				if(top){
					double Ftop = -(12*M/Depth);
					ForceTop = (float) Ftop;
					if(tb!=null){
						tb.append("\n\tM: "+M);
						tb.append("\n\tV: "+V);
						tb.append("\n\ttheta: "+theta);
						tb.append("\n\tF(k): "+ForceTop);
					}
				}
				if( bottom){
					double Fbottom = 12*M/Depth;
					ForceBottom = (float) Fbottom;
					if(tb!=null){
						tb.append("\n\tM: "+M);
						tb.append("\n\tV: "+V);
						tb.append("\n\ttheta: "+theta);
						tb.append("\n\tF(k): "+Fbottom);
					}
				}
				if(web){
					double Fweb = -V/(2*Math.sin(theta));
					ForceWeb = (float) Fweb;
					if(tb!=null){
						tb.append("\n\tM: "+M);
						tb.append("\n\tV: "+V);
						tb.append("\n\ttheta: "+theta);
						tb.append("\n\tF(k): "+Fweb);
					}
				}
			}
			//apply 2nd order polynomial for some adjustment
			if(support_type==MainWindow.SupportType.CORNER){
				//adjusting top
				if(top){
					// This pass multiplies the values just set above, so it must come after them;
					// as both passes test the same flag, each field is scaled once per call.
					// alpha1 = p2*(n-10)^2 + p1*n + p0 with n = Units_X: n=4 gives -0.104544 +
					// 0.1988 + 0.8414 = 0.935656, n=10 gives 1.3384.
					double p2 = -0.002904;
					double p1 = 0.0497;
					double p0 = 0.8414;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one in corner
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceTop = ForceTop*(float)(alpha1)*(float)(alpha2);
				}//end top
				if(bottom){
					double p2 = -0.004743;
					double p1 = 0.07587;
					double p0 = 0.9439;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one in corner
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceBottom = ForceBottom*(float)(alpha1)*(float)(alpha2);
				}//end bottom
				if(web){
					// With p2 and p1 zero and p0 one, alpha1 is 1 for every Units_X, so the corner
					// web force stays unchanged.
					double p2 = 0.0;
					double p1 = 0.0;
					double p0 = 1.0;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one in corner
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceWeb = ForceWeb*(float)(alpha1)*(float)(alpha2);	
				}//end web
			}else if(support_type==MainWindow.SupportType.EDGE){

				if(top){
					//beyond 14 units the adjustment is held at its value for 14
					double p2 = -0.001595;
					double p1 = 0.0109;
					double p0 = 0.7560;
					double alpha1;
					// For more than 14 units alpha1 no longer depends on Units_X.
					if(Units_X<=14){
						alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					}else{
						alpha1 = p2*(4)*(4)+p1*(14)+p0;
					}
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one in edge
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceTop = ForceTop*(float)(alpha1)*(float)(alpha2);
				}//end top
				if(bottom){
					double p2 = -0.002434;
					double p1 = 0.01621;
					double p0 = 0.6872;
					double alpha1;
					if(Units_X<=14){
						alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					}else{
						alpha1 = p2*(4)*(4)+p1*(14)+p0;
					}
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one in edge
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceBottom = ForceBottom*(float)(alpha1)*(float)(alpha2);
				}//end bottom
				if(web){
					double p2 = 0.0;
					double p1 = 0.0;
					// The edge web force is always scaled by the fixed 1.36865, whatever Units_X
					// is.
					double p0 = 1.36865;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one in edge
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceWeb = ForceWeb*(float)(alpha1)*(float)(alpha2);		
				}//end web
			}else if(support_type==MainWindow.SupportType.PYRAMID||support_type==MainWindow.SupportType.TREE){
				//adjusting top
				if(top){
					// PYRAMID and TREE use the same coefficients as CORNER.
					double p2 = -0.002904;
					double p1 = 0.0497;
					double p0 = 0.8414;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one here
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceTop = ForceTop*(float)(alpha1)*(float)(alpha2);
				}//end top
				if(bottom){
					double p2 = -0.004743;
					double p1 = 0.07587;
					double p0 = 0.9439;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one here
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceBottom = ForceBottom*(float)(alpha1)*(float)(alpha2);
				}//end bottom
				if(web){
					double p2 = 0.0;
					double p1 = 0.0;
					double p0 = 1.0;
					double alpha1 = p2*(Units_X-10)*(Units_X-10)+p1*Units_X+p0;
					if(tb!=null){
						tb.append("\n\tp2: "+p2);
						tb.append("\n\tp1: "+p1);
						tb.append("\n\tp0: "+p0);
						tb.append("\n\talpha1: "+alpha1);
					}
					//second adjustment is always one here
					double alpha2 = 1;
					if(tb!=null){
						tb.append("\n\talpha2: "+alpha2);
					}
					ForceWeb = ForceWeb*(float)(alpha1)*(float)(alpha2);	
				}//end web
			}//end which support type
		}//end if same size
	}
	
	/**
	 * Needs pointList filled by processData first; a null list throws NullPointerException. Only
	 * nodes whose name starts with "T" are visited. A node whose top neighbours close a triangle
	 * yields that triangle; a node in no triangle looks for quads instead. triMemory and
	 * quadMemory compare nodes by reference, so each triangle or quad is kept once.
	 */
	@Override
	public void Triangulate(boolean create_roof, boolean calculate_load){
		System.out.println(this.getClass().toString() + ".Triangulate()");
		//list for storing quadrilaterals
		ArrayList<QuadMemory> quadMemory = new ArrayList<QuadMemory>();
		//list for storing triangles
		ArrayList<NodeMemory> triMemory = new ArrayList<NodeMemory>();
		//iterate over points
		for(int currentIndex=0; currentIndex<pointList.size(); currentIndex++){
			//get reference to current node
			Node node_1 = pointList.get(currentIndex);
			//check if it is top node
			if(node_1.getName().startsWith("T")){
				//set that node is not part of a triangle
				boolean triangle = false;
				//iterate over connectivity of current node
				ArrayList<Node> connectivityList = node_1.getConnectivityList();
				// Two distinct top neighbours of node_1 that are also joined to each other form a
				// triangle. The same triangle is met with both neighbour orders and from its other
				// corners, so the six-order test against triMemory keeps a single entry.
				for(int i=0;i<connectivityList.size();i++){
					//get reference to the next node
					Node node_2 = connectivityList.get(i);
					//check if its a top node
					if(node_2.getName().startsWith("T")){
						//iterate over connectivity again
						for(int j=0;j<connectivityList.size();j++){
							//get reference to next node (after 2)
							Node node_3 = connectivityList.get(j);
							//check if its top and is different from the second
							if(node_3.getName().startsWith("T") && node_2!=node_3){
								//iterate over 2nds connectivity
								ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
								for(int k=0;k<connectivityList_2.size();k++){
									//check if 2nd's connectivity points contain the 3rd one
									if(connectivityList_2.get(k).getName().startsWith("T") &&
										connectivityList_2.get(k)==node_3){
										//set that node is part of a triangle
										triangle = true;
										//add triangle to the list
										//check if it is not already predefined
										boolean hasInMemory = false;
										//iterate over memory
										for(int lm=0; lm<triMemory.size();lm++){
											//get current mem object
											NodeMemory mem = triMemory.get(lm);
											//check if any pairing matches
											if(mem.n1==node_1&&mem.n2==node_2&&mem.n3==node_3||
											   mem.n1==node_1&&mem.n2==node_3&&mem.n3==node_2||
											   mem.n1==node_2&&mem.n2==node_1&&mem.n3==node_3||
											   mem.n1==node_2&&mem.n2==node_3&&mem.n3==node_1||
											   mem.n1==node_3&&mem.n2==node_2&&mem.n3==node_1||
											   mem.n1==node_3&&mem.n2==node_1&&mem.n3==node_2){
												//if found, set flag to true and break loop
												hasInMemory=true;
												break;
											}
										}//end checking all elements in mem
										// Only a new triangle is drawn and loaded: with
										// create_roof it is sent in both vertex orders, and its
										// load is added once.
										if(!hasInMemory){
											//add mem object to triMemory
											triMemory.add(new NodeMemory(node_1,node_2,node_3));
											//chose one side for the roof
											if(create_roof){
												//create a new tri of the top connection
												AddTriangleToScene(node_1,node_2,node_3,1,0,0);
											}
											if(create_roof){
												//create a new tri of the top connection (flipped)
												AddTriangleToScene(node_1,node_3,node_2,1,0,0);
											}	
											if(calculate_load){
												//add to every triangle the area of load
												AddLoadTri(node_1,node_2,node_3);
											}
										}
									}//end if T's is in TNeighbor list
								}//end iterating over TNeighbor
							}//end if TNeighbor is different than the 2nd node
						}//end iterating over TNeighbor connections
					}//end if first TNeighbor
				}//end iterating over OthernNode connections
				//now ve need to check if the node wasn't part of the triangle
				if(!triangle){
					//we need to iterate over the connectivity to the node
					for(int i=0;i<connectivityList.size();i++){
						//get reference to the next node
						Node node_2 = connectivityList.get(i);
						//check if its a top node
						if(node_2.getName().startsWith("T")){
							//iterate over connectivity again
							for(int j=0;j<connectivityList.size();j++){
								//get reference to next node (after 2)
								Node node_3 = connectivityList.get(j);
								//check if its top and is different from the second
								if(node_3.getName().startsWith("T") && node_2!=node_3){
									//iterate over 2nds connectivity
									ArrayList<Node> connectivityList_2 = node_2.getConnectivityList();
									//iterate over 3rds connectivity
									ArrayList<Node> connectivityList_3 = node_3.getConnectivityList();
									//we want to find a node that connects them
									for(int k=0;k<connectivityList_2.size();k++){
										//check if 2nd's connectivity points is top
										if(connectivityList_2.get(k).getName().startsWith("T")){
											//check if it also one of 3rd's node
											for(int l=0;l<connectivityList_3.size();l++){
												//check if it is top node and a correct connector
												if(connectivityList_3.get(l).getName().startsWith("T") && 
													connectivityList_2.get(k)==connectivityList_3.get(l) &&
													pointList.indexOf(connectivityList_2.get(k))!=pointList.indexOf(node_1)&&
													pointList.indexOf(connectivityList_3.get(l))!=pointList.indexOf(node_1)){
													//get reference to connecting node
													Node node_4 = connectivityList_2.get(k);
													
													// node_4 is a top node joined to both node_2 and
													// node_3, other than node_1, closing the quad
													// node_1, node_2, node_4, node_3. If node_1 and
													// node_4 differ in row and column in the same
													// direction, the split runs along node_1 to node_4:
													// only (node_1,node_2,node_4) is made here, and
													// (node_1,node_3,node_4) follows when the pair comes
													// up in swapped order. In all other cases, including
													// equal row or column, both halves are made at once
													// along node_2 to node_3.
													if(node_1.getRow()>node_4.getRow()&&node_1.getColumn()>node_4.getColumn()||
													   node_4.getRow()>node_1.getRow()&&node_4.getColumn()>node_1.getColumn()){
														//add triangle to the list
														//check if it is not already predefined
														boolean hasInMemory = false;
														//iterate over memory
														for(int lm=0; lm<triMemory.size();lm++){
															//get current mem object
															NodeMemory mem = triMemory.get(lm);
															//check if any pairing matches
															if(mem.n1==node_1&&mem.n2==node_2&&mem.n3==node_4||
															   mem.n1==node_1&&mem.n2==node_4&&mem.n3==node_2||
															   mem.n1==node_2&&mem.n2==node_1&&mem.n3==node_4||
															   mem.n1==node_2&&mem.n2==node_4&&mem.n3==node_1||
															   mem.n1==node_4&&mem.n2==node_2&&mem.n3==node_1||
															   mem.n1==node_4&&mem.n2==node_1&&mem.n3==node_2){
																//if found, set flag to true and break loop
																hasInMemory = true;
																break;
															}
														}//end checking all elements in mem
														// AddLoadTri is not called for triangles split from
														// quads; when calculate_load is set the quad is
														// passed to CalculateQuadLoad at the end instead.
														if(!hasInMemory){
															//we do not really need to add the connection to the node
															//since we are iterating over every neighbor,
															//two nodes one after the other will be added thru the loop
															//so the connections are already costructed
															//create a new tri
															triMemory.add(new NodeMemory(node_1,node_2,node_4));
															if(create_roof){
																AddTriangleToScene(node_1,node_4,node_2,0,1,0);
															}
															if(create_roof){
																AddTriangleToScene(node_1,node_2,node_4,0,0,1);
															}
														}//check if exists

													}else{
														//add triangle to the list
														//check if it is not already predefined
														boolean hasInMemory = false;
														//iterate over memory
														for(int lm=0; lm<triMemory.size();lm++){
															//get current mem object
															NodeMemory mem = triMemory.get(lm);
															//check if any pairing matches
															if(mem.n1==node_1&&mem.n2==node_2&&mem.n3==node_3||
															   mem.n1==node_1&&mem.n2==node_3&&mem.n3==node_2||
															   mem.n1==node_2&&mem.n2==node_1&&mem.n3==node_3||
															   mem.n1==node_2&&mem.n2==node_3&&mem.n3==node_1||
															   mem.n1==node_3&&mem.n2==node_2&&mem.n3==node_1||
															   mem.n1==node_3&&mem.n2==node_1&&mem.n3==node_2){
																//if found, set flag to true and break loop
																hasInMemory = true;
																break;
															}
														}//end checking all elements in mem
														if(!hasInMemory){
															//we do not really need to add the connection to the node
															//since we are iterating over every neighbor,
															//two nodes one after the other will be added thru the loop
															//so the connections are already costructed

															//create a new tri
															triMemory.add(new NodeMemory(node_1,node_2,node_3));
															//chose one side for the roof
															if(create_roof){
																//create a new tri of the top connection
																AddTriangleToScene(node_1,node_2,node_3,1,1,0);
															}
															if(create_roof){
																//create a new tri of the top connection (flipped)
																AddTriangleToScene(node_1,node_3,node_2,1,1,0);
															}
														}//end check if exists
														//fill it with the other triangle(node of comparison)
														hasInMemory = false;
														//iterate over memory
														for(int lm=0; lm<triMemory.size();lm++){
															//get current mem object
															NodeMemory mem = triMemory.get(lm);
															//check if any pairing matches
															if(mem.n1==node_4&&mem.n2==node_2&&mem.n3==node_3||
															   mem.n1==node_4&&mem.n2==node_3&&mem.n3==node_2||
															   mem.n1==node_2&&mem.n2==node_4&&mem.n3==node_3||
															   mem.n1==node_2&&mem.n2==node_3&&mem.n3==node_4||
															   mem.n1==node_3&&mem.n2==node_2&&mem.n3==node_4||
															   mem.n1==node_3&&mem.n2==node_4&&mem.n3==node_2){
																//if found, set flag to true and break loop
																hasInMemory = true;
																break;
															}
														}//end checking all elements in mem
														if(!hasInMemory){
															//we do not really need to add the connection to the node
															//since we are iterating over every neighbor,
															//two nodes one after the other will be added thru the loop
															//so the connections are already costructed

															//create a new tri
															triMemory.add(new NodeMemory(node_2,node_3,node_4));
															//chose one side for the roof
															if(create_roof){
																//create a new tri of the top connection
																AddTriangleToScene(node_2,node_3,node_4,0,1,1);
															}
															if(create_roof){
																//create a new tri of the top connection (flipped)
																AddTriangleToScene(node_2,node_4,node_3,0,1,1);
															}
														}//end check if exists
													}

													//check if the quad exists
													boolean hasInMemory = false;
													//iterate over every quadMemory
													for(int lm=0; lm<quadMemory.size();lm++){
														//get current mem object
														QuadMemory mem = quadMemory.get(lm);
														//check if any pairing matches (hard to check all)
														if((mem.n1==node_1 || mem.n1==node_2 || mem.n1==node_3 || mem.n1==node_4) &&
														   (mem.n2==node_1 || mem.n2==node_2 || mem.n2==node_3 || mem.n2==node_4) &&
														   (mem.n3==node_1 || mem.n3==node_2 || mem.n3==node_3 || mem.n3==node_4) &&	
														   (mem.n4==node_1 || mem.n4==node_2 || mem.n4==node_3 || mem.n4==node_4)
														   ){
															//if found, set flag to true and break loop
															hasInMemory = true;
															// A stored quad counts as the same when each of its
															// four nodes is one of the current four, in any
															// order, so it is not added again.
															break;
														}
													}//end checking all elements in quadMem
													//only of it is not already part of the list
													if(!hasInMemory){
														//push to list for computing the load of the quad afterwards
														quadMemory.add(new QuadMemory(node_1,node_2,node_3,node_4));

													}//end all in a quad
												}//end if connecting node found
											}//end iterating over 3rd connectivity
										}//end if top node
									}//end iterating over 2nd's connectivity
								}//end if TNeighbor is different than the 2nd node
							}//end iterating over TNeighbor connections
						}//end if first TNeighbor
					}//end iterating over TNeighbor connections
				}//end if T and no T in neighbor
			}//end if T
		}//end iterating over pointList
		if(create_roof){
			System.out.println("Number of triangles (real): "+tesselateTriangles);
		}
		// Quad loads are computed only after every quad has been collected, so each is handled
		// once.
		if(calculate_load){
			CalculateQuadLoad(quadMemory,false);
		}
	}//Triangulate()
	
}//Unit1
