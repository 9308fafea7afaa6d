package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that a resource could not be deleted.
 */
public class CannotDeleteException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * The no-arg constructor passes a null message to AmazonServiceException.
     */
    protected CannotDeleteException() {
        super(null);
    }
}
