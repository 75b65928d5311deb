package com.lorvivik.rayAPP;

/**
 * State of a task; code that switches over it must handle every constant.
 */
public enum TaskState {
    PENDING, RUNNING, DONE, ERROR, CANCELLED
}
