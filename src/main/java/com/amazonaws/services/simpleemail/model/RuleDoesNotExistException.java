package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that the provided receipt rule does not exist.
 */
public class RuleDoesNotExistException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * The message passed up is null. Only subclasses or package code can construct this.
     */
    protected RuleDoesNotExistException() {
        super(null);
    }
}
