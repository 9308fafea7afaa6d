package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that one or more of the replacement values you provided is invalid.
 */
public class InvalidRenderingParameterException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Not public: only subclasses or same-package code can build it, and it has no message.
     */
    protected InvalidRenderingParameterException() {
        super(null);
    }
}
