/*
 * Empty marker interface that both Lap and Mark implement.
 */
package org.weldaza.marshalone.objects.registration;

public interface ItemForAllMarksActivity {
}
