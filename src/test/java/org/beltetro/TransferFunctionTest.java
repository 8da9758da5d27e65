/*
 * Tests the preset transfer functions, each built with SetVertexList followed by GenerateVertices,
 * by evaluating processFunction at chosen inputs. The second test shows that processFunction uses
 * the curve from the last GenerateVertices, not the most recent vertex list.
 */
package org.beltetro;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.math.Point;

public class TransferFunctionTest {

    /**
     * Runs the two calls in the order the function needs before it can be evaluated.
     */
    private static TransferFunction preset(ArrayList<Point> list) {
        TransferFunction f = new TransferFunction();
        f.SetVertexList(list);
        f.GenerateVertices();
        return f;
    }

    @Test
    public void barrelVaultGivesItsCurveAtRimCentreAndBetween() {
        TransferFunction barrel = preset(TransferFunction.GetBarrelVaultFunction());
        assertEquals(0f, barrel.processFunction(0f), 1e-4f);
        assertEquals(1f, barrel.processFunction(1f), 1e-4f);
        assertEquals(0.48f, barrel.processFunction(0.25f), 1e-4f);
    }

    @Test
    public void curveIsKeptUntilGeneratedAgain() {
        TransferFunction f = preset(TransferFunction.GetSmoothFunction());
        f.SetVertexList(TransferFunction.GetMaxFunction());
        // This is still the smooth preset's 0.1 at 0.25, because the max preset's vertices are
        // only stored until they are generated.
        assertEquals(0.1f, f.processFunction(0.25f), 1e-4f);
        f.GenerateVertices();
        assertEquals(1f, f.processFunction(0.25f), 1e-4f);
    }
}
