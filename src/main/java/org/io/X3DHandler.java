/*
 * Builds X3D scene files as plain text. Export copies texture images from a "resources" directory
 * into a "textures" folder beside the target file. It then writes a scene with a background,
 * lights, one cylinder per Connection, one sphere per Node, two textured ground planes sized from
 * the Unit, and randomly placed billboard trees. The textures must be copied first because the
 * scene refers to them by relative "textures/..." URLs. exportRootX3D writes a fixed root scene to
 * resources/root.x3d, holding an optional Inline, a viewpoint, a camera-following HUD and an axis
 * widget.
 */
package org.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jallatix.Connection;
import org.jallatix.Node;
import org.math.Quaternion;
import org.brararix.Unit;

/**
 * Stateless utility: every member is static, and each export opens, writes and closes its own
 * stream.
 */
public class X3DHandler {

    /**
     * Copies sourceFile's bytes into destFile, replacing any existing content, because
     * FileOutputStream truncates the file. A missing source surfaces as an IOException from
     * FileInputStream, and the caller decides what to do with it.
     */
    public static void copyFile(File sourceFile, File destFile)
            throws IOException {

        // createNewFile throws IOException if the parent directory does not exist, which is why
        // Export creates the textures directory before copying.
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            // If opening the source fails, destination is still null and the finally block skips
            // it. If opening the destination fails, the already open source is still closed.
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long count = 0;
            // The size is read once up front, so bytes appended to the source during the copy are
            // not included.
            long size = source.size();

            // transferFrom may move fewer bytes than requested, so the loop advances the
            // destination position by each call's result until size is reached. Example: with size
            // 10 and a first call that moves 6, count becomes 6 and the next call asks for 4 at
            // position 6. An empty source gives size 0, the first call returns 0, and the loop
            // ends at once.
            while ((count += destination.transferFrom(source, count, size - count)) < size) {}
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }

    }

    /**
     * Writes the full scene for one structure to filename. Unit supplies size[0], size[1], depth
     * and height, which fix the ground and tree placement. As a side effect, every Connection's
     * height is overwritten with its end-to-end length. Texture copy failures are printed and
     * ignored, so the scene is still written. Only the opening of the output file can throw.
     */
    public static void Export(String filename,
            Unit unit,
            ArrayList<Node> pointList,
            ArrayList<Connection> connectionList)
            throws FileNotFoundException {

        System.out.println("X3DHandler.Export()");

        //copy ray backgrounds and textures to a textures directory next to the exported file
        File x3dfile = new File(filename);
        // getParent returns null when filename has no directory part, for example "scene.x3d". In
        // that case "." is used, and textures go to ./textures under the working directory.
        String path = x3dfile.getParent();
        if (path == null) {
            path = ".";
        }

        // A relative path, resolved against the process working directory, not against the
        // location of filename.
        String originalPath = new String("resources");

        //create a textures subdirectory
        File texturepath = new File(path + "/textures");
        // The boolean result is ignored. If the directory cannot be made, each copy below fails
        // and its message is printed.
        texturepath.mkdirs(); //create directory if it doesn't exist

        // The two variables are reused for every texture. Each copy has its own try block, so one
        // missing image does not stop the others.
        File original;
        File copy;

        //ray background textures
        //south
        original = new File(originalPath + "/rays_south.png");
        // The destination names must match the URLs written into the Background node further down.
        copy = new File(path + "/textures/rays_south.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //north
        original = new File(originalPath + "/rays_north.png");
        copy = new File(path + "/textures/rays_north.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //east
        original = new File(originalPath + "/rays_east.png");
        copy = new File(path + "/textures/rays_east.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //west
        original = new File(originalPath + "/rays_west.png");
        copy = new File(path + "/textures/rays_west.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //up
        original = new File(originalPath + "/rays_up.png");
        copy = new File(path + "/textures/rays_up.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //down
        original = new File(originalPath + "/rays_down.png");
        copy = new File(path + "/textures/rays_down.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //concrete texture
        original = new File(originalPath + "/concrete1.JPG");
        copy = new File(path + "/textures/concrete1.JPG");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //ground texture
        original = new File(originalPath + "/ground_grass_1024_tile.jpg");
        // The grass ImageTexture on the large ground plane refers to this file.
        copy = new File(path + "/textures/ground_grass_1024_tile.jpg");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //tree textures
        //tree1
        original = new File(originalPath + "/tree1.png");
        copy = new File(path + "/textures/tree1.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //tree2
        original = new File(originalPath + "/tree2.png");
        copy = new File(path + "/textures/tree2.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //tree3
        original = new File(originalPath + "/tree3.png");
        copy = new File(path + "/textures/tree3.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        //tree4
        original = new File(originalPath + "/tree4.png");
        copy = new File(path + "/textures/tree4.png");
        try {
            copyFile(original, copy);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }


        //start creating X3D xml
        FileOutputStream out = new FileOutputStream(filename);
        // PrintStream does not throw on write errors, so a failed disk write later in the export
        // is not reported to the caller.
        PrintStream p = new PrintStream(out);
        p.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        p.println("<!DOCTYPE X3D PUBLIC \"ISO//Web3D//DTD X3D 3.0//EN\" \"http://www.web3d.org/specifications/x3d-3.0.dtd\">");
        p.println("<X3D profile='Immersive' >");

        //write xml head: unit number
        p.println(" <head>");
        p.println("  <meta name='UnitNumber' content='1'/>");
        p.println(" </head>");

        //write scene: navInfo, background, light sources
        p.println(" <Scene>");
        p.println("  <WorldInfo title='\"CYSAZO\"' info='\"This Web3D Content was created by CYSAZO.\" \"www.vt.edu\"'/>");
        // The sensor box is fixed at 10000 on each side, whatever the Unit's size.
        p.printf("  <ProximitySensor DEF='proxsensor' size='10000 10000 10000'/>\n");
        p.printf("  <NavigationInfo DEF='navinfo' headlight='false' type='\"EXAMINE\" \"ANY\"' avatarSize='9.842 62.992 29.527' speed='39.37'/>\n");
        // The six face URLs are relative to the exported file and point at the ray images copied
        // above. Renaming one of those files means changing both places.
        p.println("  <Background DEF='bg' skyAngle='\"0.075\" \"0.1\" \"0.2\" \"1.309\" \"1.5708\"' skyColor='1 1 0 .9 .9 .5 .7 .7 .9 0 0.4 1 0 0.7 1 1 1 1' groundAngle='\"0.75\" \"1.4\" \"1.5\" \"1.5708\"' groundColor='.16 .5 0 .16 .5 0 .36 .7 .2 .46 .8 .3 .66 1 .5' frontUrl='\"textures/rays_south.png\"' backUrl='\"textures/rays_north.png\"' leftUrl='\"textures/rays_east.png\"' rightUrl='\"textures/rays_west.png\"' topUrl='\"textures/rays_up.png\"' bottomUrl='\"textures/rays_down.png\"'/>");
        p.println("  <DirectionalLight DEF='\"light1\"' direction='0 0 1'/>");
        p.println("  <DirectionalLight DEF='\"light2\"' direction='0 0 -1'/>");
        p.println("  <DirectionalLight DEF='\"light3\"' direction='1 0 0'/>");
        p.println("  <DirectionalLight DEF='\"light4\"' direction='-1 0 0'/>");
        p.println("  <DirectionalLight DEF='\"light5\"' direction='0 -1 0'/>");

        //write connections
        for (int i = 0; i < connectionList.size(); ++i) {

            Connection c = connectionList.get(i);

            Node p1 = c.getP1();
            Node p2 = c.getP2();

            // xyLength is the length of the segment projected onto the XY plane, and vecLength is
            // its full 3D length. Both come from the differences p2 minus p1.
            double xyLength = Math.sqrt((p2.getX() - p1.getX()) * (p2.getX() - p1.getX()) + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY()));
            double vecLength = Math.sqrt((p2.getX() - p1.getX()) * (p2.getX() - p1.getX()) + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY()) + (p2.getZ() - p1.getZ()) * (p2.getZ() - p1.getZ()));
            double zAngle, xAngle;

            // This branch is reached only when both the X and Y differences are zero, that is,
            // when the segment runs purely along Z or the nodes coincide.
            if (xyLength == 0) {
                zAngle = ((p2.getX() - p1.getX()) > 0.0) ? -90 : 90;
            } else {
                // acos of dy/xyLength gives the angle between the XY projection and +Y, in the
                // range 0 to π. Negating it, together with the X sign test below, rotates the
                // cylinder's +Y axis onto the projection. Example: p1=(0,0,0) and p2=(1,1,0) give
                // acos(0.7071)=π/4, so zAngle is -π/4. A rotation of -π/4 about Z turns (0,1) into
                // (0.707,0.707).
                zAngle = -Math.acos((p2.getY() - p1.getY()) / xyLength);
            }

            // This is the elevation of the segment out of the XY plane, in the range 0 to π/2.
            // Example: a difference of (0,3,4) gives xyLength 3 and vecLength 5, so
            // acos(0.6)≈0.9273 radians.
            xAngle = Math.acos((xyLength) / (vecLength));
            // When dx ≤ 0 the negative zAngle flips to positive, so the rotation swings +Y toward
            // -X. Example: p2-p1=(-1,1,0) gives +π/4, and rotating (0,1) by π/4 gives
            // (-0.707,0.707).
            Quaternion qz = new Quaternion((float) ((p2.getX() - p1.getX()) > 0.0 ? zAngle : -zAngle), new float[]{0.0f, 0.0f, 1.0f});
            // The sign follows dz: a positive angle about +X turns +Y toward +Z, and a negative
            // angle turns it toward -Z.
            Quaternion qx = new Quaternion((float) ((p2.getZ() - p1.getZ()) > 0.0 ? xAngle : -xAngle), new float[]{1.0f, 0.0f, 0.0f});
            qz.Accum(qx.GetQuat());
            // The four returned values are written in order into the X3D rotation attribute, which
            // reads them as axis x, y, z followed by an angle in radians.
            float[] rotxz = qz.GetAxisAngle();

            // This writes the computed length back into the caller's Connection object.
            c.setHeight(vecLength);

            // An X3D Cylinder is centred on its origin, so the cylinder is placed at the midpoint
            // of the two nodes. Example: ends (0,0,0) and (0,10,0) give translation 0 5 0, and
            // height 10 spans y 0..10. Locale.US keeps '.' as the decimal separator whatever the
            // default locale is.
            p.format(Locale.US, "  <Transform DEF='connectionTransform-%d' translation=\"%.4f %.4f %.4f\">\n", i, (p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2, (p1.getZ() + p2.getZ()) / 2);

            p.format(Locale.US, "   <Transform DEF='connectionRotationXZ-%d' rotation=\"%.4f %.4f %.4f %.4f\">\n", i, rotxz[0], rotxz[1], rotxz[2], rotxz[3]);

            //instead of scaling, just set the radius and height of the cylinder
            p.format(Locale.US, "    <Transform DEF='connectionScaleY-%d' scale=\"1.0 %.4f 1.0\">\n", i, 1.0);
            p.println("     <Shape>");
            p.format(Locale.US, "      <Cylinder DEF='cylinder-%d' radius=\"%.4f\" height=\"%.4f\"/>\n", i, c.getRadius(), vecLength);
            p.println("      <Appearance containerField='appearance'>");

            //both ends are "B" nodes
            if (p1.getName().startsWith("B") && p2.getName().startsWith("B")) {
                // Only an integer is substituted here, so format without a Locale cannot produce a
                // locale-specific decimal separator.
                p.format("       <Material DEF='member_material-%d' containerField='material' ambientIntensity='0.400' shininess='0.600' diffuseColor='0.0 0.53 0.21'/>\n", i);
            } //both ends are "T" nodes
            else if (p1.getName().startsWith("T") && p2.getName().startsWith("T")) {
                p.format("       <Material DEF='member_material-%d' containerField='material' ambientIntensity='0.400' shininess='0.600' diffuseColor='0.48 0.19 0.58'/>\n", i);
            } //for everything else
            else {
                p.format("       <Material DEF='member_material-%d' containerField='material' ambientIntensity='0.400' shininess='0.600' diffuseColor='0.6 0.6 0.6'/>\n", i);
            }
            p.println("      </Appearance>");
            p.println("     </Shape>");
            p.println("    </Transform>");
            p.println("   </Transform>");
            p.println("  </Transform>");
        }

        //write nodes
        for (int i = 0; i < pointList.size(); ++i) {
            Node p1 = pointList.get(i);

            if (!p1.getName().startsWith("UB")) {

                p.format("  <Transform DEF='node_ext-%d' containerField='children'>\n", i);
                p.format("   <Transform DEF='node_inv-%d' containerField='children'>\n", i);
                p.format(Locale.US, "    <Transform DEF='node-%d' translation=\"%.4f %.4f %.4f\" containerField='children'>\n", i, p1.getX(), p1.getY(), p1.getZ());
                p.println("     <Shape>");


                // Every sphere has the fixed radius 10, independent of any connection radius.
                p.format(Locale.US, "      <Sphere radius=\"%.4f\"/>\n", 10.0f);

                p.format("      <Appearance DEF='appearance-%d' containerField='appearance'>\n", i);

                p.format("       <Material DEF='material-%d' containerField='material' ambientIntensity='0.400' shininess='0.600' diffuseColor='0.3 0.3 0.3'/>\n", i);

                //end node appearance
                p.println("      </Appearance>");
                p.println("     </Shape>");
                p.println("    </Transform>");
                p.println("   </Transform>");
                p.println("  </Transform>");
            }
        }


        //write ground
        p.format(Locale.US, "  <Transform DEF='ground-pavement' translation=\"0 %.4f 0\" containerField='children'>\n", -unit.getDepth() / 2.0f - 154.0f);
        p.println("   <DirectionalLight DEF='Light1-pavement' containerField='children' intensity='1.000' ambientIntensity='1.000' direction='0 -1 0' color='1 1 1' on='true'/>");
        p.println("   <Shape>");
        p.println("    <IndexedFaceSet DEF='faceset1-pavement' coordIndex='0 1 2 3'>");
        // The four corners form a rectangle extending 144 beyond half the unit's size on each
        // side, ordered (-x,-z), (-x,+z), (+x,+z), (+x,-z) to match coordIndex 0 1 2 3. Example:
        // size 200×100 gives x ±244 and z ±194.
        p.format(Locale.US, "     <Coordinate DEF='coordinate1-pavement' point=\"%.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f\"/>\n", -unit.getSize()[0] / 2.0f - 288.0f / 2.0f, 0.0f, -unit.getSize()[1] / 2.0f - 288.0f / 2.0f, -unit.getSize()[0] / 2.0f - 288.0f / 2.0f, 0.0f, unit.getSize()[1] / 2.0f + 288.0f / 2.0f, unit.getSize()[0] / 2.0f + 288.0f / 2.0f, 0.0f, unit.getSize()[1] / 2.0f + 288.0f / 2.0f, unit.getSize()[0] / 2.0f + 288.0f / 2.0f, 0.0f, -unit.getSize()[1] / 2.0f - 288.0f / 2.0f);
        // The whole concrete image is stretched once over the pavement rectangle, with no tiling.
        p.format(Locale.US, "     <TextureCoordinate DEF='texturecoord1-pavement' point=\"%.4f %.4f, %.4f %.4f, %.4f %.4f, %.4f %.4f\"/>\n", 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        p.println("    </IndexedFaceSet>");
        p.println("    <Appearance DEF='appearance-ground-pavement'>");
        p.println("     <ImageTexture DEF='imagetexture1-pavement' url='textures/concrete1.JPG'/>");
        p.println("     <Material DEF='material-ground-pavement' containerField='material' ambientIntensity='0.200' shininess='0.200' diffuseColor='1 1 1'/>");
        p.println("    </Appearance>");
        p.println("   </Shape>");
        p.println("  </Transform>");

        // This plane sits 3.48 units lower than the pavement, because 157.48032 exceeds 154. The
        // pavement therefore stays visible on top of the grass.
        p.format(Locale.US, "  <Transform DEF='ground' translation=\"0 %.4f 0\" containerField='children'>\n", -unit.getDepth() / 2.0f - 157.48032f);
        p.println("   <DirectionalLight DEF='Light1' containerField='children' intensity='1.000' ambientIntensity='1.000' direction='0 -1 0' color='1 1 1' on='true'/>");
        p.println("   <Shape>");
        p.println("    <IndexedFaceSet DEF='faceset1' coordIndex='0 1 2 3'>");
        // The grass plane reaches 4.5 times the unit's size in each direction. Example: size
        // 200×100 gives x ±900 and z ±450.
        p.format(Locale.US, "     <Coordinate DEF='coordinate1' point=\"%.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f\"/>\n", -unit.getSize()[0] * 4.5f, 0.0f, -unit.getSize()[1] * 4.5f, -unit.getSize()[0] * 4.5f, 0.0f, unit.getSize()[1] * 4.5f, unit.getSize()[0] * 4.5f, 0.0f, unit.getSize()[1] * 4.5f, unit.getSize()[0] * 4.5f, 0.0f, -unit.getSize()[1] * 4.5f);
        p.format(Locale.US, "     <TextureCoordinate DEF='texturecoord1' point=\"%.4f %.4f, %.4f %.4f, %.4f %.4f, %.4f %.4f\"/>\n", 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        p.println("    </IndexedFaceSet>");
        p.println("    <Appearance DEF='appearance-ground'>");
        p.println("     <ImageTexture DEF='imagetexture1' url='textures/ground_grass_1024_tile.jpg'/>");
        // Both repeat factors come from size[0]/100. Example: size[0]=200 tiles the grass image
        // 2×2 across the plane.
        p.format(Locale.US, "     <TextureTransform DEF='texturetransform1' scale='%.4f %.4f'/>\n", unit.getSize()[0] / 100f, unit.getSize()[0] / 100f);
        p.println("     <Material DEF='material-ground' containerField='material' ambientIntensity='0.200' shininess='0.200' diffuseColor='0.5 0.5 0.5'/>");
        p.println("    </Appearance>");
        p.println("   </Shape>");
        p.println("  </Transform>");

        //write trees
        int numTrees = 0;
        Random generator = new Random();
        // ii and jj each run over -1, 0 and 1, splitting the ground into a 3×3 grid of zones
        // around the structure.
        for (int ii = -1; ii < 2; ++ii) {
            for (int jj = -1; jj < 2; ++jj) {
                //every cell of the 3x3 grid except for the center one
                if (ii != 0 || jj != 0) {
                    // An axis gets 6 cells in a centre row or column and 20 otherwise. A corner
                    // zone therefore has 20×20=400 candidate spots and an edge zone 6×20=120,
                    // giving 2080 candidates in all.
                    int max_i = 6 + ((ii == 0) ? 0 : 14);
                    int max_j = 6 + ((jj == 0) ? 0 : 14);
                    for (int i = 0; i < max_i; ++i)
                    {
                        for (int j = 0; j < max_j; ++j) {
                            float translation[] = new float[3];
                            //translate based on positive or negative zone
                            translation[0] = (ii == 0) ? unit.getSize()[0] * 0.5f * (1.4f - (((i + 1) / 5.0f) * 2.0f)) : (ii * (unit.getSize()[0] * 0.5f * (1.4f + ((i / 5.0f) * 2.0f))));
                            //place the trees on the ground level
                            translation[1] = -unit.getDepth() * 0.5f - (unit.getHeight() + 4f);
                            // Z uses the same spacing rule as X, driven by jj, j and size[1].
                            translation[2] = (jj == 0) ? unit.getSize()[1] * 0.5f * (1.4f - (((j + 1) / 5.0f) * 2.0f)) : (jj * (unit.getSize()[1] * 0.5f * (1.4f + ((j / 5.0f) * 2.0f))));

                            //The outer radius
                            float radius = (unit.getSize()[0] > unit.getSize()[1]) ? unit.getSize()[0] * 4.5f : (float) (unit.getSize()[1] * 4.5);
                            //place a tree with 40% probability if it lies within the outer radius
                            if (generator.nextInt(100) < 40 && Math.sqrt(Math.pow(translation[0], 2.0) + Math.pow(translation[2], 2.0)) < radius) {
                                // Math.random()*4 lies in [0,4), so the cast gives 0..3 and rand
                                // gives 1..4. That value picks both the quad size and the file
                                // treeN.png.
                                int rand = 1 + (int) (Math.random() * ((4 - 1) + 1));
                                p.format(Locale.US, "  <Transform DEF='BillboardTree-%d' translation=\"%.4f %.4f %.4f\" containerField='children'>\n", numTrees, translation[0], translation[1], translation[2]);
                                p.println("   <Billboard>");
                                p.println("    <Shape>");
                                p.println("     <IndexedFaceSet coordIndex='0 1 2 3'>");

                                if (rand == 1) {
                                    // Each quad is centred on X with its bottom edge at local y=0,
                                    // so the tree stands on its translation point. Widths and
                                    // heights differ per image.
                                    p.format(Locale.US, "      <Coordinate point=\"%.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f\"/>\n", -47f, 0.0f, 0.0f, 47.0f, 0.0f, 0.0f, 47.0f, 115.0f, 0.0f, -47.0f, 115.0f, 0.0f);
                                } else if (rand == 2) {
                                    p.format(Locale.US, "      <Coordinate point=\"%.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f\"/>\n", -60f, 0.0f, 0.0f, 60.0f, 0.0f, 0.0f, 60.0f, 125.0f, 0.0f, -60.0f, 125.0f, 0.0f);
                                } else if (rand == 3) {
                                    p.format(Locale.US, "      <Coordinate point=\"%.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f\"/>\n", -36f, 0.0f, 0.0f, 36.0f, 0.0f, 0.0f, 36.0f, 85.0f, 0.0f, -36.0f, 85.0f, 0.0f);
                                } else if (rand == 4) {
                                    p.format(Locale.US, "      <Coordinate point=\"%.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f, %.4f %.4f %.4f\"/>\n", -66f, 0.0f, 0.0f, 66.0f, 0.0f, 0.0f, 66.0f, 135.0f, 0.0f, -66.0f, 135.0f, 0.0f);
                                }

                                // Vertex 0 (-X) gets u=1 and vertex 1 (+X) gets u=0, so the
                                // image's left edge appears on the +X side of the quad.
                                p.format(Locale.US, "      <TextureCoordinate point=\"%.4f %.4f, %.4f %.4f, %.4f %.4f, %.4f %.4f\"/>\n", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
                                p.println("     </IndexedFaceSet>");
                                p.println("     <Appearance>");
                                // The name is built from rand, so it must agree with the
                                // tree1..tree4 files copied above.
                                p.println("      <ImageTexture url='textures/tree" + rand + ".png'/>");
                                p.println("      <Material containerField='material' ambientIntensity='0.200' shininess='0.200' diffuseColor='0.5 0.5 0.5'/>");
                                p.println("     </Appearance>");
                                p.println("    </Shape>");
                                p.println("   </Billboard>");
                                p.println("  </Transform>");

                                numTrees++;
                            }
                        }
                    }
                }
            }
        }

        //end scene and X3D xml
        p.println(" </Scene>");
        p.println("</X3D>");

        // Closing the PrintStream also closes the underlying FileOutputStream and flushes what was
        // written.
        p.close();
    }

    /**
     * Writes the fixed file resources/root.x3d, relative to the working directory, and overwrites
     * any earlier one. Errors are logged, not thrown. A null inline throws at isEmpty after the
     * header is written, and the generic catch logs it.
     */
    public static void exportRootX3D(String inline, boolean background) {
        System.out.println("X3DHandler.exportRootX3D()");
        try {
            //start creating X3D xml
            FileOutputStream out = new FileOutputStream("resources/root.x3d");
            PrintStream p = new PrintStream(out);
            p.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            p.println("<!DOCTYPE X3D PUBLIC \"ISO//Web3D//DTD X3D 3.0//EN\" \"http://www.web3d.org/specifications/x3d-3.0.dtd\">");
            p.println("<X3D profile='Immersive' >");

            //write xml head: unit number
            p.println(" <head>");
            p.println("  <meta name='UnitNumber' content='1'/>");
            p.println(" </head>");

            //write scene: navInfo, background, light sources, viewpoint transforms
            p.println(" <Scene>");
            p.println("  <WorldInfo title='\"CYSAZO\"' info='\"This Web3D Content was created by CYSAZO.\" \"www.vt.edu\"'/>");
            p.printf("  <ProximitySensor DEF='proxsensor' size='1000000 1000000 1000000'/>\n");
            p.printf("  <NavigationInfo DEF='navinfo' headlight='false' type='\"NONE\"' avatarSize='9.842 62.992 29.527' speed='39.37' transitionType='\"ANIMATE\"'/>\n");
            // An empty string leaves out the Inline and its scaling Transform entirely.
            if (!inline.isEmpty()) {
                System.out.println("inline: " + inline);
                p.printf("  <Transform DEF='inlinetransform' scale='39.3700787 39.3700787 39.3700787'>\n");
                //escape the url for the XML attribute; print, not printf, so '%' stays literal
                String inlineUrl = inline.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
                p.print("   <Inline url=\"" + inlineUrl + "\"/>\n");
                p.println("  </Transform>");
            }

            // The viewpoint sits 1600 units along +Z inside three nested Transforms. Their DEF
            // names let each of them be addressed separately.
            p.println("  <Transform DEF='ViewpointY'>");
            p.println("   <Transform DEF='ViewpointX'>");
            p.println("    <Transform DEF='ViewpointTranslate' translation='0 0 1600'>");
            p.println("     <Viewpoint DEF='DefaultPosition' description='Inside structure'/> ");
            p.println("    </Transform>");
            p.println("   </Transform>");
            p.println("  </Transform>");

            // Without the rays prefix or a textures folder, these bare names resolve next to
            // root.x3d, which is in resources, where Export reads the ray images.
            if (background) {
                p.println("  <Background DEF='bg' skyColor='0.9 0.9 0.9 0.7 0.7 0.7 0.5 0.5 0.5' groundColor='0.9 0.2 0.2' frontUrl='\"rays_south.png\"' backUrl='\"rays_north.png\"' leftUrl='\"rays_east.png\"' rightUrl='\"rays_west.png\"' topUrl='\"rays_up.png\"' bottomUrl='\"rays_down.png\"'/>");
            } else {
                p.println("  <Background DEF='bg' skyColor='0.9 0.9 0.9 0.7 0.7 0.7 0.5 0.5 0.5' groundColor='0.9 0.2 0.2'/>");
            }
            p.println("  <DirectionalLight DEF='\"light1\"' direction='0 0 1'/>");
            p.println("  <DirectionalLight DEF='\"light2\"' direction='0 0 -1'/>");
            p.println("  <DirectionalLight DEF='\"light3\"' direction='1 0 0'/>");
            p.println("  <DirectionalLight DEF='\"light4\"' direction='-1 0 0'/>");
            p.println("  <DirectionalLight DEF='\"light5\"' direction='0 -1 0'/>");


            // HUDGroup follows the viewer: the two ROUTEs below copy the sensor's position and
            // orientation into its translation and rotation. HUDOffset then keeps the children 5
            // units ahead along the view's -Z.
            p.println("  <Transform DEF='HUDGroup'>");
            p.println("   <Transform DEF='HUDOffset' translation='0 0 -5'>");
            p.println("    <Transform DEF='HUDScale' scale='0.01 0.01 1.0'>");
            p.println("     <Shape>");

            // The text starts empty and its backing box is scaled to 0.0001, so nothing visible
            // shows when the scene loads.
            p.println("      <Text DEF='HUDString' string='\"\"' solid='true'>");
            p.println("       <FontStyle family='\"SANS\"' style='BOLD' justify='\"BEGIN\" \"BEGIN\"' size='10.0'/>");
            p.println("      </Text> ");
            p.println("      <Appearance>");
            p.println("       <Material diffuseColor='0 0 0' emissiveColor='0 0 0'/>");
            p.println("      </Appearance>");
            p.println("     </Shape>");
            p.println("    </Transform>");

            // The box sits 0.0003 behind the text so that the text draws in front of it instead of
            // fighting it for depth.
            p.println("    <Transform translation='0 0 -0.0003'>");
            p.println("     <Transform DEF='HUDBox' scale='0.0001 0.0001 0.0001'>");
            p.println("      <Shape>");
            p.println("       <Box size='1 1 1' solid='false'/>");
            p.println("       <Appearance>");
            p.println("        <Material diffuseColor='1 1 1' emissiveColor='1 1 1' transparency='0.5'/>");
            p.println("       </Appearance>");
            p.println("      </Shape>");
            p.println("     </Transform>");
            p.println("    </Transform>");
            p.println("   </Transform>");

            //selection box
            p.println("   <Transform DEF='HUDSelectionBox' scale='0.0001 0.0001 0.0001'>");
            p.println("    <Shape>");
            p.println("     <Box size='1 1 1' solid='false'/>");
            p.println("     <Appearance>");
            p.println("      <Material diffuseColor='0.2 0.4 0.8' emissiveColor='0.1 0.2 0.6' transparency='0.5'/>");
            p.println("     </Appearance>");
            p.println("    </Shape>");
            p.println("   </Transform>");


            //filename text
            p.println("   <Transform DEF='HUDOffsetFilename' translation='0 0 -5'>");
            p.println("    <Transform DEF='HUDScaleFilename' scale='0.01 0.01 1.0'>");
            p.println("     <Shape>");
            p.println("      <Text DEF='HUDStringFilename' string='\"\"' solid='true'>");
            p.println("       <FontStyle family='\"SANS\"' style='BOLD' justify='\"BEGIN\" \"BEGIN\"' size='10.0'/>");
            p.println("      </Text> ");
            p.println("      <Appearance>");
            p.println("       <Material diffuseColor='0 0 0' emissiveColor='0 0 0'/>");
            p.println("      </Appearance>");
            p.println("     </Shape>");
            p.println("    </Transform>");

            p.println("    <Transform translation='0 0 -0.0003'>");
            p.println("     <Transform DEF='HUDBoxFilename' scale='0.0001 0.0001 0.0001'>");
            p.println("      <Shape>");
            p.println("       <Box size='1 1 1' solid='false'/>");
            p.println("       <Appearance>");
            p.println("        <Material diffuseColor='1 1 1' emissiveColor='1 1 1' transparency='0.5'/>");
            p.println("       </Appearance>");
            p.println("      </Shape>");
            p.println("     </Transform>");
            p.println("    </Transform>");
            p.println("   </Transform>");

            p.println("  </Transform>");

            // The routes work only while the viewer is inside proxsensor. Its box of 1000000 per
            // side keeps it active across most of the scene.
            p.println("  <ROUTE fromNode='proxsensor' fromField='position_changed' toNode='HUDGroup' toField='translation'/>");
            p.println("  <ROUTE fromNode='proxsensor' fromField='orientation_changed' toNode='HUDGroup' toField='rotation'/>");


            //add axis widget
            //axes: x (red), y (green), z (blue)
            p.println("  <Transform DEF='AxisWidgetGroup'>");
            p.println("   <Transform DEF='AxisWidgetZOffset' translation='0 0 4.5'>");
            p.println("    <Transform DEF='AxisWidgetXYOffset' translation='10 10 0'>");
            p.println("     <Transform DEF='AxisWidgetInvertRot'>");
            p.println("      <Transform DEF='AxisWidgetXAxis' translation='0.1 0 0' rotation='0 0 1 1.57079633'>");
            p.println("       <Shape>");
            p.println("        <Cylinder DEF='AxisWidgetXAxisShape' radius='0.02' height='0.2'/>");
            p.println("        <Appearance>");
            p.println("         <Material diffuseColor='1 0 0' ambientIntensity='1.0' shininess='0.6'/>");
            p.println("        </Appearance>");
            p.println("       </Shape>");
            // In this cylinder's rotated frame, local -Y is world +X, so the cone sits at the far
            // end of the X axis.
            p.println("       <Transform DEF='AxisWidgetXAxisCone' translation='0 -0.1 0'>");
            p.println("        <Transform DEF='AxisWidgetXAxisConeRot' rotation='0 0 1 3.141592'>");
            p.println("         <Shape>");
            p.println("          <Cone DEF='AxisWidgetXAxisConeShape' bottomRadius='0.04' height='0.075'/>");
            p.println("          <Appearance>");
            p.println("           <Material diffuseColor='1 0 0' ambientIntensity='1.0' shininess='0.6'/>");
            p.println("          </Appearance>");
            p.println("         </Shape>");
            p.println("        </Transform>");
            p.println("       </Transform>");
            // The letter shares the cone's local offset and is scaled by 0.01 like the HUD text.
            p.println("       <Transform DEF='HUDAxisX' translation='0 -0.1 0' scale='0.01 0.01 1.0'>");
            p.println("        <Shape>");
            p.println("         <Text DEF='HUDAxisXString' string='\"X\"' solid='false'>");
            p.println("          <FontStyle family='\"SANS\"' style='BOLD' justify='\"BEGIN\" \"BEGIN\"' size='25.0'/>");
            p.println("         </Text> ");
            p.println("         <Appearance>");
            p.println("          <Material diffuseColor='0 0 0' emissiveColor='0 0 0'/>");
            p.println("         </Appearance>");
            p.println("        </Shape>");
            p.println("       </Transform>");
            p.println("      </Transform>");
            p.println("      <Transform DEF='AxisWidgetYAxis' translation='0 0.1 0'>");
            p.println("       <Shape>");
            p.println("        <Cylinder DEF='AxisWidgetYAxisShape' radius='0.02' height='0.2'/>");
            p.println("        <Appearance>");
            p.println("         <Material diffuseColor='0 1 0' ambientIntensity='1.0' shininess='0.6'/>");
            p.println("        </Appearance>");
            p.println("       </Shape>");
            // No rotation is needed here, because the default Y axis of the Cylinder and Cone
            // already points along +Y.
            p.println("       <Transform DEF='AxisWidgetYAxisCone' translation='0 0.1 0'>");
            p.println("        <Shape>");
            p.println("         <Cone DEF='AxisWidgetYAxisConeShape' bottomRadius='0.04' height='0.075'/>");
            p.println("         <Appearance>");
            p.println("          <Material diffuseColor='0 1 0' ambientIntensity='1.0' shininess='0.6'/>");
            p.println("         </Appearance>");
            p.println("        </Shape>");
            p.println("       </Transform>");
            p.println("       <Transform DEF='HUDAxisY' translation='0 0.2 0' scale='0.01 0.01 1.0'>");
            p.println("        <Shape>");
            p.println("         <Text DEF='HUDAxisYString' string='\"Y\"' solid='false'>");
            p.println("          <FontStyle family='\"SANS\"' style='BOLD' justify='\"BEGIN\" \"BEGIN\"' size='25.0'/>");
            p.println("         </Text> ");
            p.println("         <Appearance>");
            p.println("          <Material diffuseColor='0 0 0' emissiveColor='0 0 0'/>");
            p.println("         </Appearance>");
            p.println("        </Shape>");
            p.println("       </Transform>");
            p.println("      </Transform>");
            p.println("      <Transform DEF='AxisWidgetZAxis' translation='0 0 0.1' rotation='1 0 0 1.57079633'>");
            p.println("       <Shape>");
            p.println("        <Cylinder DEF='AxisWidgetZAxisShape' radius='0.02' height='0.2'/>");
            p.println("        <Appearance>");
            p.println("         <Material diffuseColor='0 0 1' ambientIntensity='1.0' shininess='0.6'/>");
            p.println("        </Appearance>");
            p.println("       </Shape>");
            p.println("       <Transform DEF='AxisWidgetZAxisCone' translation='0 0.1 0'>");
            p.println("        <Shape>");
            p.println("         <Cone DEF='AxisWidgetZAxisConeShape' bottomRadius='0.04' height='0.075'/>");
            p.println("         <Appearance>");
            p.println("          <Material diffuseColor='0 0 1' ambientIntensity='1.0' shininess='0.6'/>");
            p.println("         </Appearance>");
            p.println("        </Shape>");
            p.println("       </Transform>");
            p.println("       <Transform DEF='HUDAxisZ' translation='0 0.2 0' scale='0.01 0.01 1.0'>");
            p.println("        <Shape>");
            p.println("         <Text DEF='HUDAxisZString' string='\"Z\"' solid='false'>");
            p.println("          <FontStyle family='\"SANS\"' style='BOLD' justify='\"BEGIN\" \"BEGIN\"' size='25.0'/>");
            p.println("         </Text> ");
            p.println("         <Appearance>");
            p.println("          <Material diffuseColor='0 0 0' emissiveColor='0 0 0'/>");
            p.println("         </Appearance>");
            p.println("        </Shape>");
            p.println("       </Transform>");
            p.println("      </Transform>");
            p.println("     </Transform>");
            p.println("    </Transform>");
            p.println("   </Transform>");
            p.println("  </Transform>");


            //end scene and X3D xml
            p.println(" </Scene>");
            p.println("</X3D>");

            p.close();
        } catch (FileNotFoundException ex) {
            // Both handlers log at SEVERE under Unit's logger name. A missing resources directory
            // ends up here as FileNotFoundException, and no file is written.
            Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(Unit.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
