/*
 * Kinds of message passed to MsgListner.onMsg.
 */
package com.garvitro.rxtab.fragement;

public enum MsgType {
	CONTACTS, EVENT, SCH, TRIGGER, TIME, SMS, CONTACT_GROUP
}
