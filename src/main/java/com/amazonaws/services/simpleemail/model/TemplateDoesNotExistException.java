package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that the Template object you specified does not exist.
 */
public class TemplateDoesNotExistException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Protected no-arg constructor. The superclass receives a null message.
     */
    protected TemplateDoesNotExistException() {
        super(null);
    }
}
