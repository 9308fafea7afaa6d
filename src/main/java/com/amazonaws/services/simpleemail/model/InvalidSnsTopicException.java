package com.amazonaws.services.simpleemail.model;

import com.amazonaws.AmazonServiceException;

/**
 * Indicates that the SNS topic you specified is invalid.
 */
public class InvalidSnsTopicException extends AmazonServiceException {
    /**
     * Fixed serialization version. Changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;

    protected InvalidSnsTopicException() {
        super(null);
    }
}
