package tv.velvatra.lib.mapApp.interactors.notifications;

/**
 * The notifications list's callback. The database provider's getNotifications answers nothing
 * yet, so it has no members.
 */
public interface INotificationsInteractorCallback {
}
