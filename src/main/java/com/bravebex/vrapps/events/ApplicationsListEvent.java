/*
 * Carries the state of an installed-apps load: a status (loading or loaded) plus a list of all
 * apps and a list of VR apps. The lists are stored as the references passed in.
 */
package com.bravebex.vrapps.events;

import com.bravebex.vrapps.components.AppItem;

import java.util.List;

public class ApplicationsListEvent {

    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    private final List<AppItem> installedApplications;
    private final List<AppItem> installedVrApplications;
    private final int status;

    public ApplicationsListEvent(final int status, final List<AppItem> installedApplications, final List<AppItem> installedVrApplications) {
        this.installedApplications = installedApplications;
        this.installedVrApplications = installedVrApplications;
        this.status = status;
    }

    public List<AppItem> getInstalledApplications() {
        return installedApplications;
    }

    public List<AppItem> getInstalledVrApplications() {
        return installedVrApplications;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Leaves both lists null, so a receiver has to check the status or test for null before it
     * reads them.
     */
    public ApplicationsListEvent(final int status) {
        installedApplications = null;
        installedVrApplications = null;
        this.status = status;
    }
}
