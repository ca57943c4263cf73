/*
 * Builds the three validation steps. Only PlanRunner receives the EmvComponents held here, and
 * each call returns a new instance.
 */
package util.pipeline;

import util.emv.qr.EmvComponents;

/**
 * Creates the validation steps.
 */
public class StepFactory {

    /**
     * Init factory.
     *
     * @param newComponents emv
     */
    public StepFactory(final EmvComponents newComponents) {
        components = newComponents;
    }

    public KeyChecker createKeyChecker() {
        return new KeyChecker();
    }

    public PlanRunner createPlanRunner() {
        return new PlanRunner(components);
    }

    public StepRunner createStepRunner() {
        return new StepRunner();
    }

    private final EmvComponents components;
}
