package org.beltetro;

import java.util.ArrayList;

import org.math.Point;

/**
 * The TransferFunction class builds a curve from a set of input points on a
 * 0-1 scale. The input points are mirrored, a curve is sampled through them,
 * and the resulting points are interpolated to map a value on the x axis to an
 * influence value on the y axis, which is used to scale a morph operation.
 */
public class TransferFunction {

    private ArrayList<Point> VertexList;
    private ArrayList<Point> outputVertexList;
    /**
     * Step for the curve parameter t. A step of 0.25 gives the five samples 1, 0.75, 0.5, 0.25 and
     * 0 per segment, all exact in float, so t reaches 0.
     */
    private float curveres;

    public TransferFunction() {
        System.out.println(this.getClass().toString() + ".TransferFunction()");
        VertexList = GetSmoothFunction();
        outputVertexList = new ArrayList<Point>();
        curveres = 0.25f;
    }

    /**
     * Manual TransferFunction curve function input that accepts a point array
     * list
     */
    public void SetVertexList(ArrayList<Point> vl) {
        System.out.println(this.getClass().toString() + ".SetVertexList()");
        // Stores the list as given. A curve already generated stays in use by processFunction
        // until GenerateVertices runs again.
        VertexList = vl;
    }

    /**
     * returns the TransferFunction curve function point array list
     *
     * @return point array list defining the curve
     */
    public ArrayList<Point> GetVertexList() {
        System.out.println(this.getClass().toString() + ".GetVertexList()");
        return this.VertexList;
    }

    /**
     * builds the output curve points from the input points and a mirrored,
     * reversed copy of them
     */
    public ArrayList<Point> GenerateVertices() {
        System.out.println(this.getClass().toString() + ".GenerateVertices()");
        // The output list is reused, and this same instance is returned, so a later call changes
        // what earlier callers hold.
        outputVertexList.clear();

        //copies and mirrors the input curve point
        ArrayList<Point> newVertexList = new ArrayList<Point>();
        for (int i = 0; i < VertexList.size(); i++) {
            newVertexList.add(new Point(VertexList.get(i).getX(), VertexList.get(i).getY()));
        }

        // Mirrors about x = 1, skipping the last input point so it is not duplicated. The smooth
        // preset becomes nine points with x from 0 to 2 in steps of 0.25. Their y rises to 1 at x
        // 1 and falls back to 0.
        for (int i = VertexList.size() - 2; i >= 0; i--) {
            newVertexList.add(new Point(1 + (1 - VertexList.get(i).getX()), VertexList.get(i).getY()));
        }

        // Each segment is given its points newest first. The first segment repeats the first
        // point, and the closing segment repeats the last one. Nine points give eight segments and
        // forty samples.
        for (int i = 0; i < newVertexList.size(); i++) {
            if (i > 2) {
                Point cr1 = newVertexList.get(i);
                Point cr2 = newVertexList.get(i - 1);
                Point cr3 = newVertexList.get(i - 2);
                Point cr4 = newVertexList.get(i - 3);

                for (float t = 1; t >= 0; t -= curveres) {
                    Point crout = Point.PointOnCurve(t, cr1, cr2, cr3, cr4);
                    outputVertexList.add(new Point(crout.getX(), crout.getY()));
                }
            } else if (i == 2) {
                Point cr1 = newVertexList.get(i);
                Point cr2 = newVertexList.get(i - 1);
                Point cr3 = newVertexList.get(i - 2);
                Point cr4 = newVertexList.get(i - 2);

                for (float t = 1; t >= 0; t -= curveres) {
                    Point crout = Point.PointOnCurve(t, cr1, cr2, cr3, cr4);
                    outputVertexList.add(new Point(crout.getX(), crout.getY()));
                }
            }
        }

        // Needs at least two input points, so that the mirrored list holds the three points read
        // here.
        Point cr1 = newVertexList.get(newVertexList.size() - 1);
        Point cr2 = newVertexList.get(newVertexList.size() - 1);
        Point cr3 = newVertexList.get(newVertexList.size() - 2);
        Point cr4 = newVertexList.get(newVertexList.size() - 3);

        for (float t = 1; t >= 0; t -= curveres) {
            Point crout = Point.PointOnCurve(t, cr1, cr2, cr3, cr4);
            outputVertexList.add(new Point(crout.getX(), crout.getY()));
        }

        newVertexList.clear();
        newVertexList = null;

        return outputVertexList;
    }

    /**
     * processFunction returns the Y value of the curve for a passed X value.
     * The process locates the two consecutive curve points whose X values
     * enclose the passed X value and linearly interpolates the Y value between
     * them
     *
     * @param X value along the x axis that is used to determine the Y value
     * that is located along the y axis and is returned by the function
     * @return Y the float Y value on the Y axis to use for morphing influence
     */
    public float processFunction(float X) {
        System.out.println(this.getClass().toString() + ".processFunction()");
        // The curve is built on first use and then kept.
        if (outputVertexList.size() == 0) {
            this.GenerateVertices();
        }
        float Y = 0;
        // The loop does not stop at a match, so the last pair enclosing X wins. Only pairs with
        // ascending x can match, and an X outside every pair gives 0. Sphere passes values in (0,
        // 1], the unmirrored half.
        for (int i = 0; i < outputVertexList.size() - 1; i++) {
            if (X >= outputVertexList.get(i).getX() && X <= outputVertexList.get(i + 1).getX()) {
                float diff = (X - outputVertexList.get(i).getX()) / (outputVertexList.get(i + 1).getX() - outputVertexList.get(i).getX());
                Y = outputVertexList.get(i).getY() + (diff * (outputVertexList.get(i + 1).getY() - outputVertexList.get(i).getY()));
            }
        }
        return Y;
    }

    /**
     * stores a preset wave form that has a smooth curve along the nearly the
     * entire cubic curve function. The curve generated is started at a very
     * slow modification just at the start of the function and is steadily
     * increased from 0 to 1 at the end of the cubic function
     */
    public static ArrayList<Point> GetSmoothFunction() {
        System.out.println("TransferFunction.GetSmoothFunction()");
        ArrayList<Point> vertexList = new ArrayList<Point>();
        // x runs from the sphere rim at 0 to the center at 1. A y of 0 at the rim leaves edge
        // nodes unmoved.
        vertexList.add(new Point(0.0f, 0.0f));
        vertexList.add(new Point(0.25f, 0.1f));
        vertexList.add(new Point(0.5f, 0.5f));
        vertexList.add(new Point(0.75f, 0.9f));
        vertexList.add(new Point(1.0f, 1.0f));
        return vertexList;
    }

    /**
     * stores a preset wave form that has a linear curve along the whole cubic
     * curve function. The curve generated is has a one to one linear
     * relationship at several points through the function
     */
    public static ArrayList<Point> GetLinearFunction() {
        System.out.println("TransferFunction.GetLinearFunction()");
        ArrayList<Point> vertexList = new ArrayList<Point>();
        vertexList.add(new Point(0.0f, 0.0f));
        vertexList.add(new Point(0.25f, 0.25f));
        vertexList.add(new Point(0.5f, 0.5f));
        vertexList.add(new Point(0.75f, 0.75f));
        vertexList.add(new Point(1.0f, 1.0f));
        return vertexList;
    }

    /**
     * stores a preset wave form that has a barrel vault inverted curve. The
     * curve fall off is initially more at the start than the end giving more
     * morphing influence to items that are slightly less than the centered
     * selected point of the morphed object
     */
    public static ArrayList<Point> GetBarrelVaultFunction() {
        System.out.println("TransferFunction.GetBarrelVaultFunction()");
        ArrayList<Point> vertexList = new ArrayList<Point>();
        vertexList.add(new Point(0.0f, 0.0f));
        vertexList.add(new Point(0.25f, 0.48f));
        vertexList.add(new Point(0.5f, 0.78f));
        vertexList.add(new Point(0.75f, 0.95f));
        vertexList.add(new Point(1.0f, 1.0f));
        return vertexList;
    }

    /**
     * stores a preset wave form that has the maximum curve possible along the
     * entire cubic curve function. The curve generated is has applies a 1.0
     * morph to all nodes along the curve the function
     */
    public static ArrayList<Point> GetMaxFunction() {
        System.out.println("TransferFunction.GetMaxFunction()");
        ArrayList<Point> vertexList = new ArrayList<Point>();
        // Every y is 1, so any node inside the sphere takes the full delta whatever its distance.
        vertexList.add(new Point(0.0f, 1.0f));
        vertexList.add(new Point(0.25f, 1.0f));
        vertexList.add(new Point(0.5f, 1.0f));
        vertexList.add(new Point(0.75f, 1.0f));
        vertexList.add(new Point(1.0f, 1.0f));
        return vertexList;
    }
}
