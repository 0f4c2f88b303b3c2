// Stand-in of the host server's persistence exception.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
