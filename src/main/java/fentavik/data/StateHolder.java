/*
 * Contract for objects whose state index can be set and flagged as controlled.
 */
package fentavik.data;

public interface StateHolder {
    boolean isStateControlled();

    void setStateControlled(boolean stateControlled);

    void setStateIndex(int index);
}
