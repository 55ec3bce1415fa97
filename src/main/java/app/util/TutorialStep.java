/*
 * Describes one tutorial step: its kind, the points it refers to, the texts shown and their
 * placements, and an optional tool. Steps are made only through StepBuilder, whose build passes
 * itself to the private constructor. That constructor copies the arrays and the group list, then
 * checks that the fields the step kind requires were set, throwing if they were not.
 */
package app.util;

import app.graphics.Point;
import app.graphics.Tool;

import java.util.ArrayList;
import java.util.Arrays;

public final class TutorialStep {

    private final StepType type;
    /**
     * Not final because the constructor assigns it conditionally; it stays null when the builder
     * had no groups.
     */
    private ArrayList<Point[]> positionGroups;
    private final Point[] positions;
    private final String[] descriptions;
    private final int[] textPlacements;
    private final Tool superPowerType;

    /**
     * Returns the array held by the step itself, not a copy, so changes by the caller show in the
     * step.
     */
    public String[] getDescriptions() {
        return descriptions;
    }

    public int[] getTextPlacements() {
        return textPlacements;
    }

    public Point[] getPositions() {
        return positions;
    }

    public Tool getSuperPowerType() {
        return superPowerType;
    }

    public StepType getType() {
        return type;
    }

    public ArrayList<Point[]> getPositionGroups() {
        return positionGroups;
    }

    @Override
    public String toString() {
        // Prints only the type, positions and descriptions; placements, groups and the tool are
        // left out.
        return "TutorialStep {\n\t" + type + '\n' + '\t' + Arrays.toString(positions) + '\n' + '\t' +
                Arrays.toString(descriptions) + '\n' +
                '}' + '\n';
    }

    private TutorialStep(StepBuilder stepBuilder) {
        type = stepBuilder.type;
        // Copies the array so later changes to the builder's array do not reach the step; the
        // Point objects themselves are shared.
        positions = stepBuilder.positions == null ? null : Arrays.copyOf(stepBuilder.positions, stepBuilder.positions.length);
        positionGroups = null;
        if (stepBuilder.positionGroups != null) {
            // Shallow copy: the list is new, but each Point[] inside is the same array the builder
            // holds.
            positionGroups = new ArrayList<>();

            positionGroups.addAll(stepBuilder.positionGroups);
        }
        descriptions = stepBuilder.descriptions == null ?
                null : Arrays.copyOf(stepBuilder.descriptions, stepBuilder.descriptions.length);
        textPlacements = stepBuilder.textPlacements == null ? null : Arrays.copyOf(stepBuilder.textPlacements, stepBuilder.textPlacements.length);
        superPowerType = stepBuilder.superPowerType;

        // Set rather than thrown at once, so a single exception can report every field.
        boolean exception = false;

        // Checked before the switch, which would otherwise throw a NullPointerException on a null
        // enum.
        if (type == null) {
            throw new IllegalArgumentException("TutorialStep.Type is null");
        }

        switch (type) {
            case SUPER_POWER:
                // A super power step needs its tool, texts and positions.
                if (superPowerType == null || descriptions == null || positions == null) {
                    exception = true;
                }
                break;
            case TOUCH:
            case MOVE:
            case DRAW:
                // No break here: TOUCH, MOVE and DRAW fall through to the ONLY_TEXT check, so they
                // need both positions and descriptions.
                if (positions == null) {
                    exception = true;
                }
            case ONLY_TEXT:
                if (descriptions == null) {
                    exception = true;
                }
                break;
        }

        if (exception) {
            throw new IllegalStateException("TutorialStep.Type is " + type +
                    ", positions is " + Arrays.toString(positions) + ", descriptions is "
                    + Arrays.toString(descriptions) + ", SuperPowerType is " + superPowerType);
        }
    }

    /**
     * Collects optional fields with chained setters; each setter keeps the passed reference, and
     * copying happens only in the step's constructor.
     */
    static final class StepBuilder {
        private final StepType type;
        private Point[] positions = null;
        private ArrayList<Point[]> positionGroups = null;
        private String[] descriptions = null;
        private int[] textPlacements = null;
        private Tool superPowerType = null;

        StepBuilder(StepType type) {
            this.type = type;
        }

        StepBuilder setPositions(Point[] positions) {
            this.positions = positions;
            return this;
        }

        StepBuilder setDescriptions(String[] descriptions) {
            this.descriptions = descriptions;
            return this;
        }

        StepBuilder setTextPlacements(int[] textPlacements) {
            this.textPlacements = textPlacements;
            return this;
        }

        StepBuilder setSuperPowerType(Tool superPowerType) {
            this.superPowerType = superPowerType;
            return this;
        }

        StepBuilder setPositionGroups(ArrayList<Point[]> positionGroups) {
            this.positionGroups = positionGroups;
            return this;
        }

        TutorialStep build() {
            return new TutorialStep(this);
        }
    }

    /**
     * The label is what toString returns, so ONLY_TEXT prints as OnlyText inside the step's
     * toString.
     */
    public enum StepType {
        TOUCH("Touch"),
        MOVE("Move"),
        DRAW("Draw"),
        ONLY_TEXT("OnlyText"),
        SUPER_POWER("SuperPower");

        private final String label;

        StepType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

}
