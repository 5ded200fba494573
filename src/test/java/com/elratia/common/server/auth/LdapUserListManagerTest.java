/*
 * Gives an LdapUserListManager a DirContext built as a dynamic proxy over one search result, and
 * records each proxy whose close is called. Both tests expect the search answer to be closed
 * before the context. The first does so when listing users, whose names come back upper-cased. The
 * second does so when the asked-for attribute is missing and null is returned.
 */
package com.elratia.common.server.auth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.Test;

/**
 * Each directory lookup closes its search answer and its context, which gives the LDAP connection
 * back.
 */
class LdapUserListManagerTest {

	/**
	 * Names of the closed stubs in close order; each test gets a new list, since JUnit makes a new
	 * instance for each test method.
	 */
	private final List<String> closed = new ArrayList<String>();

	/** A manager whose directory holds one entry, user jdoe with no other attribute. */
	private LdapUserListManager manager() {
		// The iterator is shared by the context and every answer made from it, so the one entry
		// can be read only once per manager.
		Iterator<SearchResult> entries = Collections.singletonList(
				new SearchResult("cn=jdoe", null, new BasicAttributes("sAMAccountName", "jdoe"))).iterator();
		return new LdapUserListManager("LDAP", "127.0.0.1", "dc=example,dc=com") {
			@Override
			protected DirContext getContext() {
				// A new context stub on each call, each one closed separately.
				return stub(DirContext.class, "context", entries);
			}
		};
	}

	private <T> T stub(Class<T> type, String name, Iterator<SearchResult> entries) {
		// One handler serves both the context and the answer. search makes a stub named "answer",
		// hasMore and next read the shared iterator, and any other method throws, so an unexpected
		// call shows up as a failure.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "close":
					closed.add(name);
					return null;
				case "search":
					return stub(NamingEnumeration.class, "answer", entries);
				case "hasMore":
					return entries.hasNext();
				case "next":
					return entries.next();
				default:
					throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	@Test
	void getUsersClosesAnswerAndContext() throws Exception {
		assertArrayEquals(new String[] { "JDOE" }, manager().getUsers(null, null));
		assertEquals(Arrays.asList("answer", "context"), closed);
	}

	@Test
	void getUserAttributeClosesAnswerAndContextWhenAttributeIsMissing() throws Exception {
		assertNull(manager().getUserAttribute("jdoe", "mail"));
		assertEquals(Arrays.asList("answer", "context"), closed);
	}
}
