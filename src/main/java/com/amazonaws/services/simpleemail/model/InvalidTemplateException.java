package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that the template that you specified could not be rendered.
 */
public class InvalidTemplateException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Starts with a null message. Only subclasses or package code call this.
     */
    protected InvalidTemplateException() {
        super(null);
    }
}
