/*
 * Carries one port message as nine string fields, each with a getter and a setter and no other
 * logic, so every field is null until its setter runs.
 */
package com.zalrolia.msgobject;

/**
 * Holds one port message's fields, all strings, with no validation. The fields are
 * package-private, so classes in com.zalrolia.msgobject can read them directly. Because setTimer
 * is a field, its accessors are getSetTimer and setSetTimer.
 */
public class Message {

	/**
	 * Package-private, so code in com.zalrolia.msgobject can bypass the setters, and a check added
	 * to a setter would not cover those writes.
	 */
	String messageId;
	String recipient;
	String donor;
	String portId;
	String nextMsg;
	String nextMsgOperator;
	String setTimer;
	String currentPortStatus;
	String newPortStatus;
	
	 // Getters and setters

     public String getMessageId() {
         return messageId;
     }

     /**
      * Setters store the reference as given, so null, empty or untrimmed values pass through
      * unchanged, and getters return that same reference.
      */
     public void setMessageId(String messageId) {
         this.messageId = messageId;
     }

     public String getRecipient() {
         return recipient;
     }

     public void setRecipient(String recipient) {
         this.recipient = recipient;
     }

     public String getDonor() {
         return donor;
     }

     public void setDonor(String donor) {
         this.donor = donor;
     }

     public String getPortId() {
         return portId;
     }

     public void setPortId(String portId) {
         this.portId = portId;
     }

     public String getNextMsg() {
         return nextMsg;
     }

     public void setNextMsg(String nextMsg) {
         this.nextMsg = nextMsg;
     }

     public String getNextMsgOperator() {
         return nextMsgOperator;
     }

     public void setNextMsgOperator(String nextMsgOperator) {
         this.nextMsgOperator = nextMsgOperator;
     }

     /**
      * Under JavaBean naming this pair exposes a property named setTimer, so tools that map beans
      * to JSON use that name.
      */
     public String getSetTimer() {
         return setTimer;
     }

     public void setSetTimer(String setTimer) {
         this.setTimer = setTimer;
     }

     public String getCurrentPortStatus() {
         return currentPortStatus;
     }

     public void setCurrentPortStatus(String currentPortStatus) {
         this.currentPortStatus = currentPortStatus;
     }

     public String getNewPortStatus() {
         return newPortStatus;
     }

     public void setNewPortStatus(String newPortStatus) {
         this.newPortStatus = newPortStatus;
     }

}
