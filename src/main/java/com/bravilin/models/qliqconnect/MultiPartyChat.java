/*
 * Minimal SIP contact for a multi-party chat: it holds the id, name, URI and key pair, and reports
 * the same MultiPartyChat type as MultiParty, but without any participant list.
 */
package com.bravilin.models.qliqconnect;

import com.bravilin.models.sip.SipContact;

public class MultiPartyChat implements SipContact {
	public String qliqId;
	public String name;
	public String sipUri;
	public String privateKey;
	public String publicKey;

	@Override
	public String getPrivateKey() {
		return privateKey;
	}

	@Override
	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public String getQliqId() {
		return qliqId;
	}

	@Override
	public SipContactType getSipContactType() {
		return SipContactType.MultiPartyChat;
	}

	@Override
	public String getSipUri() {
		return sipUri;
	}
}
