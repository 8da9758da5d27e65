package org.beltetro;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.math.Point;

public class TransferFunctionTest {

    private static TransferFunction preset(ArrayList<Point> list) {
        TransferFunction f = new TransferFunction();
        f.SetVertexList(list);
        f.GenerateVertices();
        return f;
    }

    @Test
    public void presetsGiveTheirCurveAtRimCentreAndBetween() {
        TransferFunction smooth = preset(TransferFunction.GetSmoothFunction());
        assertEquals(0f, smooth.processFunction(0f), 1e-4f);
        assertEquals(1f, smooth.processFunction(1f), 1e-4f);
        assertEquals(0.5f, smooth.processFunction(0.5f), 1e-4f);
        assertEquals(0.1f, smooth.processFunction(0.25f), 1e-4f);

        TransferFunction linear = preset(TransferFunction.GetLinearFunction());
        assertEquals(0f, linear.processFunction(0f), 1e-4f);
        assertEquals(1f, linear.processFunction(1f), 1e-4f);
        assertEquals(0.75f, linear.processFunction(0.75f), 1e-4f);

        TransferFunction barrel = preset(TransferFunction.GetBarrelVaultFunction());
        assertEquals(0f, barrel.processFunction(0f), 1e-4f);
        assertEquals(1f, barrel.processFunction(1f), 1e-4f);
        assertEquals(0.48f, barrel.processFunction(0.25f), 1e-4f);

        TransferFunction max = preset(TransferFunction.GetMaxFunction());
        assertEquals(1f, max.processFunction(0f), 1e-4f);
        assertEquals(1f, max.processFunction(1f), 1e-4f);
        assertEquals(1f, max.processFunction(0.4f), 1e-4f);
    }

    @Test
    public void curveIsKeptUntilGeneratedAgain() {
        TransferFunction f = preset(TransferFunction.GetSmoothFunction());
        f.SetVertexList(TransferFunction.GetMaxFunction());
        assertEquals(0.1f, f.processFunction(0.25f), 1e-4f);
        f.GenerateVertices();
        assertEquals(1f, f.processFunction(0.25f), 1e-4f);
    }
}
