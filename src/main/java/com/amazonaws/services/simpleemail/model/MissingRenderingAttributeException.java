package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that one or more of the replacement values for the specified
 * template was not specified.
 */
public class MissingRenderingAttributeException extends
        AmazonServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Protected constructor with a null message, so code outside the package must subclass.
     */
    protected MissingRenderingAttributeException() {
        super(null);
    }
}
