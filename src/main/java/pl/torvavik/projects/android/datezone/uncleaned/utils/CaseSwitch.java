/*
 * Maps case keys to command objects and runs the one chosen for a key, falling back to a default
 * command when the key is absent. Subclasses supply executeInternal, which on calls after the
 * lookup and before the chosen command runs.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.HashMap;
import java.util.Map;

//noinspection ALL
public abstract class CaseSwitch<I, C extends CaseCommand> {

    private C defaultCommand;

    private Map<I, C> commands = new HashMap<I, C>();
    private C noOpCommand = (C) new NoOpCommand();

    private C getCaseCommandByCaseId(I caseId) {
        // A key that is not registered yields the default command, which starts as the no-op
        // command returning null.
        return commands.containsKey(caseId) ?
                commands.get(caseId) : defaultCommand;
    }

    public CaseSwitch() {
        setDefaultCaseCommand(noOpCommand);
    }

    public void addCaseCommand(I caseId, C commandImpl) {
        commands.put(caseId, commandImpl);
    }

    public void setDefaultCaseCommand(C defaultCommand) {
        if (defaultCommand != null) {
            this.defaultCommand = defaultCommand;
        }
    }

    public <R> R on(I caseId) {
        C command = getCaseCommandByCaseId(caseId);
        executeInternal();
        return (R) command.execute();
    }

    protected abstract void executeInternal();

    private class NoOpCommand implements CaseCommand<Void> {

        @Override
        public Void execute() {
            return null;
        }
    }


}
