/*
 * Plain holder with a write-only v. Unlike Entry's history list, tickets has no initial value and
 * no null guard, so getTickets returns null until setTickets runs or the field is filled another
 * way.
 */
package com.telteno.key.internal.pojo;

import java.util.ArrayList;

/** The encrypted part of the vault that is not an entry: licences and the recovery-code date. */
public class Info {
    private String v;
    private String recoveryCreated;
    private ArrayList<Ticket> tickets;

    public void setV(String v) { this.v = v; }
    public String getRecoveryCreated() { return recoveryCreated; }
    public void setRecoveryCreated(String recoveryCreated) { this.recoveryCreated = recoveryCreated; }
    public ArrayList<Ticket> getTickets() { return tickets; }
    public void setTickets(ArrayList<Ticket> tickets) { this.tickets = tickets; }
}
