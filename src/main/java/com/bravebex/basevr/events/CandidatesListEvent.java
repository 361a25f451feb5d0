/*
 * Event carrying a list of candidate strings in a public, mutable field.
 */
package com.bravebex.basevr.events;

import java.util.List;

public class CandidatesListEvent {

    public List<String> candidates;

    public CandidatesListEvent(List<String> candidates) {
        this.candidates = candidates;
    }
}
