/*
 * Hooks a service receives when attached to and detached from the application.
 */
package com.zalrilio.hquc.service;

/**
 * Service 生命周期
 */
public interface ServiceLifecycle {

    void onAttach(AppContextProvider context);

    void onDetach(AppContextProvider context);

}
