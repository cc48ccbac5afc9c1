/*
 * Groups the registrations of one race class into four lists, to start, on start, started and
 * finished, all created empty.
 */
package org.weldaza.marshalone.objects.registration;

import java.util.ArrayList;

import org.weldaza.marshalone.objects.race.ClassR;

public class RegInfo {
    public ClassR clss;
    public ArrayList<Registration> regToStart;
    public ArrayList<Registration> regOnStart;
    public ArrayList<Registration> regStarted;
    public ArrayList<Registration> regFinished;

    public RegInfo(ClassR clss) {
        this.clss = clss;
        this.regToStart = new ArrayList<>();
        this.regOnStart = new ArrayList<>();
        this.regStarted = new ArrayList<>();
        this.regFinished = new ArrayList<>();
    }
}
