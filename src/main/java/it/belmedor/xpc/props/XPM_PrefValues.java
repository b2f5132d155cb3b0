/*
 * Adds nothing of its own; its static preference getters come from XPM_PrefValuesParent, so
 * callers can use this class name.
 */
package it.belmedor.xpc.props;

public class XPM_PrefValues extends XPM_PrefValuesParent {
}
