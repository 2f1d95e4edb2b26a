/*
 * Enumerates push message kinds; the names are mixed case, and valueOf matches only those exact
 * spellings.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EPushType {
    Chat, JobTracking, JobCancelled, CandidateAccepted, CandidateRejected,
    JobPayment, JobNegotiation, NegotiationRejected, NegotiationAccepted, Rating,
    JobCandidate, JobAssignedToAnotherUser, OtherUserNegotiation
}
