/*
 * Records view calls for the settings screen and forwards them to attached views. Each setter
 * wraps its argument in a command, registers the command with the queue, passes the value to every
 * attached view, then reports it as applied. Both commands use the one-execution strategy, which
 * in Moxy keeps a command only until it has been applied once. A view that attaches later gets the
 * pending command through apply.
 */
package tv.velvatra.lib.mapApp.presentation.settings.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ISettingsView$$State extends MvpViewState<ISettingsView> implements ISettingsView {

    @Override
    public void setAvatarImg(String imgUrl) {
        SetAvatarImgCommand setAvatarImgCommand = new SetAvatarImgCommand(imgUrl);
        viewCommands.beforeApply(setAvatarImgCommand);

        // With no view attached, the method returns after beforeApply and skips afterApply, so the
        // command stays queued for the next view that attaches.
        if (hasNotView())
            return;

        for (ISettingsView view: views) {
            view.setAvatarImg(imgUrl);
        }

        // Runs only after every attached view has received the value, which lets the one-execution
        // strategy drop the command.
        viewCommands.afterApply(setAvatarImgCommand);
    }

    @Override
    public void setUserNameAndRole(String userName) {
        SetUserNameAndRoleCommand setUserNameAndRoleCommand = new SetUserNameAndRoleCommand(userName);
        viewCommands.beforeApply(setUserNameAndRoleCommand);

        if (hasNotView())
            return;

        for (ISettingsView view: views) {
            view.setUserNameAndRole(userName);
        }

        viewCommands.afterApply(setUserNameAndRoleCommand);
    }

    /**
     * Holds the avatar URL so that a queued call can be replayed later through apply.
     */
    public class SetAvatarImgCommand extends ViewCommand<ISettingsView> {
        public final String imgUrl;

        SetAvatarImgCommand(String imgUrl) {
            super("setAvatarImg", OneExecutionStateStrategy.class);
            this.imgUrl = imgUrl;
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.setAvatarImg(imgUrl);
        }
    }

    public class SetUserNameAndRoleCommand extends ViewCommand<ISettingsView> {
        public final String userName;

        SetUserNameAndRoleCommand(String userName) {
            super("setUserNameAndRole", OneExecutionStateStrategy.class);
            this.userName = userName;
        }

        @Override
        public void apply(ISettingsView mvpView) {
            mvpView.setUserNameAndRole(userName);
        }
    }
}
