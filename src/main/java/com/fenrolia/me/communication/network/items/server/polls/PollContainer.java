/*
 * Holds what a poll is about: a single category heading, a single service provider, or a list of
 * service providers, each set independently through its setter.
 */
package com.fenrolia.me.communication.network.items.server.polls;

import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;

import java.util.List;

/**
 * No constructor is declared, so the default one leaves all three fields null; nothing here ties
 * which field is filled to the poll's type.
 */
public class PollContainer  {

    private CategoryHeading categoryHeading;
    private ServiceProvider serviceProvider;
    private List<ServiceProvider> serviceProviders;

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public CategoryHeading getCategoryHeading() {
        return categoryHeading;
    }

    public void setCategoryHeading(CategoryHeading categoryHeading) {
        this.categoryHeading = categoryHeading;
    }

    public List<ServiceProvider> getServiceProviders() {
        return serviceProviders;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setServiceProviders(List<ServiceProvider> serviceProviders) {
        this.serviceProviders = serviceProviders;
    }
}
