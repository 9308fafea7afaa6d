package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that a resource could not be created because of a naming conflict.
 */
public class AlreadyExistsException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Protected, so only subclasses or package code construct it. The message is null.
     */
    protected AlreadyExistsException() {
        super(null);
    }
}
