package com.welderia.supertvcommunicator;

public abstract class EnableEcoModeCommand extends UnresponsiveCommand {
    private EcoModeParameterEnum ecoMode;
    private String enableEcoModeCommand;

    /**
     * Each constant carries its lowercase text, read through getValue. Renaming a constant does
     * not change that text.
     */
    public enum EcoModeParameterEnum {
        LOW ("low"),
        MEDIUM ("medium"),
        HIGH ("high"),
        AUTO ("auto"),
        OFF ("off"),
        ECO ("eco");

        private String value;

        public String getValue() {
            return value;
        }

        EcoModeParameterEnum(String value) {
            this.value = value;
        }
    }

    public EnableEcoModeCommand(EcoModeParameterEnum ecoMode) {
        this.ecoMode = ecoMode;
    }

    @Override
    String getCommand() {
        // Null until buildCommandBody has run.
        return enableEcoModeCommand;
    }

    @Override
    void buildCommandBody() {
        enableEcoModeCommand = VSSuperTVCommunicator.commandBuilder.buildEnableEcoModeBody(ecoMode);
    }

    @Override
    void sendCommand() {
        // Sent as a plain BaseCommand; as an UnresponsiveCommand it has no parser step.
        VSSuperTVCommunicator.commandSender.sendEnableEcoModeCommand(this, getCommand());
    }
}
