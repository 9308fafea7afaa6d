package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that the provided receipt rule set does not exist.
 */
public class RuleSetDoesNotExistException extends AmazonServiceException {
    /**
     * Kept at 1. Changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    protected RuleSetDoesNotExistException() {
        super(null);
    }
}
