package org.cysazo;

import javax.swing.JFrame;

import org.brararix.Unit;

/**
 * The program's main window. (Skeleton: the start issue gives the methods their bodies.)
 */
public class MainWindow extends JFrame {

    public enum UnitType { UNIT1, UNIT2, UNIT3, UNIT4, UNIT5, UNIT6, UNIT7, UNIT8, UNIT9, UNIT10, UNIT11 }

    public enum SupportType { CORNER, EDGE, PYRAMID, TREE }

    public enum Action { MORPHING, BASE_PLACEMENT, SELECTION, NONE }

    public void InitUnit(UnitType unit, SupportType support, float[] size, int[] span, float scale,
            float depth, float height, float deadload, float snowload, int background, String inline) {
    }

    public void loadURL(String url) {
    }

    public void disablePostAnalysis() {
    }

    public void setUnitStatus(Unit.UnitState state) {
    }
}
