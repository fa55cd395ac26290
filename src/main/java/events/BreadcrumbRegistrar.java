/*
 * Handles every event by logging an error that breadcrumb handler registration failed.
 */
package events;

import logging.Logger;

public class BreadcrumbRegistrar implements EventHandler {

    @Override
    public void onEvent(Event event) {
        Logger.getInstance().error("Could not register handler for breadcrumbs events.");
    }
}
