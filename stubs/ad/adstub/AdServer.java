/*
 * Stand-in for an Active Directory domain controller (a server that can't be had here), built on
 * the LDAP SDK's in-memory directory server, which does the directory work. It serves the
 * example.com domain of seed.ldif over LDAP (389) and LDAPS (636) and adds, through one
 * interceptor, what AD does and the in-memory server does not: binds as user@domain or
 * DOMAIN\\user, computed memberOf, unicodePwd password changes only over LDAPS, and AD's answers
 * for member changes and for deleting an entry that has children, with AD's "code: text" messages.
 *
 * Start: java adstub.AdServer [address] - the address defaults to 127.0.0.1. The LDAPS certificate
 * is made at start, and a trust store holding it is written to target/ad-stub-ADDRESS.jks (JKS),
 * for -Djavax.net.ssl.trustStore.
 */
package adstub;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.ReadOnlyModifyRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer extends InMemoryOperationInterceptor {
	public static final String BASE_DN = "DC=example,DC=com";
	public static final String PASSWORD = "P@ssw0rd";
	private InMemoryDirectoryServer server;

	public static void main(String[] args) throws Exception {
		String address = args.length > 0 && !args[0].isBlank() ? args[0] : "127.0.0.1";
		File trustStore = new File("target/ad-stub-" + address + ".jks");
		start(address, trustStore);
		System.out.println("AD stand-in for example.com on " + address + " (LDAP 389, LDAPS 636); trust store "
				+ trustStore.getAbsolutePath());
	}

	/** Starts the domain on address; writes the LDAPS certificate to trustStore unless it is null. */
	public static InMemoryDirectoryServer start(String address, File trustStore) throws Exception {
		AdServer interceptor = new AdServer();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		// With the schema set to null, entries and changes with any attributes are accepted,
		// whereas AD checks each one against its schema.
		config.setSchema(null);
		config.setCustomRootDSEAttributes(Collections.singletonList(new Attribute("defaultNamingContext", BASE_DN)));
		config.setReferentialIntegrityAttributes("member");
		config.addInMemoryOperationInterceptor(interceptor);

		ObjectPair<File, char[]> keyStore = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate(
				"adstub", "JKS");
		SSLUtil serverSSL = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(), "JKS", null),
				new TrustAllTrustManager());
		InetAddress inetAddress = InetAddress.getByName(address);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", inetAddress, 389, null),
				InMemoryListenerConfig.createLDAPSConfig("LDAPS", inetAddress, 636,
						serverSSL.createSSLServerSocketFactory(), null));
		if (trustStore != null)
			writeTrustStore(keyStore, trustStore);

		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		interceptor.server = server;
		server.importFromLDIF(true, new LDIFReader(AdServer.class.getResourceAsStream("seed.ldif")));
		server.startListening();
		return server;
	}

	private static void writeTrustStore(ObjectPair<File, char[]> keyStore, File trustStore) throws Exception {
		KeyStore serverKeys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keyStore.getFirst())) {
			serverKeys.load(in, keyStore.getSecond());
		}
		KeyStore trusted = KeyStore.getInstance("JKS");
		trusted.load(null, null);
		trusted.setCertificateEntry("adstub", serverKeys.getCertificate(serverKeys.aliases().nextElement()));
		trustStore.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(trustStore)) {
			trusted.store(out, "changeit".toCharArray());
		}
	}

	/** The entry that a bind name user@domain (userPrincipalName) or DOMAIN\\user (sAMAccountName) names. */
	private SearchResultEntry account(String bindName) throws LDAPException {
		Filter filter;
		if (bindName.contains("\\"))
			filter = Filter.createEqualityFilter("sAMAccountName", bindName.substring(bindName.indexOf('\\') + 1));
		else if (bindName.contains("@"))
			filter = Filter.createEqualityFilter("userPrincipalName", bindName);
		else
			return null;
		return server.searchForEntry(BASE_DN, SearchScope.SUB, filter);
	}

	@Override
	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
		SimpleBindRequest bind = request.getRequest();
		SearchResultEntry entry = account(bind.getBindDN());
		if (entry != null)
			request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
	}

	@Override
	public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
		SearchResultEntry entry = result.getSearchEntry();
		if (!entry.hasObjectClass("user"))
			return;
		try {
			List<String> groups = new ArrayList<String>();
			for (SearchResultEntry group : server.search(BASE_DN, SearchScope.SUB,
					Filter.createEqualityFilter("member", entry.getDN())).getSearchEntries())
				groups.add(group.getDN());
			if (!groups.isEmpty()) {
				Entry withGroups = entry.duplicate();
				withGroups.setAttribute("memberOf", groups);
				result.setSearchEntry(withGroups);
			}
		} catch (LDAPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException {
		ReadOnlyModifyRequest modify = request.getRequest();
		List<Modification> modifications = new ArrayList<Modification>();
		for (Modification modification : modify.getModifications()) {
			if (modification.getAttributeName().equalsIgnoreCase("unicodePwd")) {
				if (request.getConnectedPort() != 636)
					throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM,
							"0000001F: unicodePwd may only be set over an encrypted (LDAPS) connection");
				String quoted = new String(modification.getValueByteArrays()[0], StandardCharsets.UTF_16LE);
				// Every unicodePwd change becomes a replace of userPassword with the first value,
				// quotes dropped. A user's own change, which deletes the old value and adds the
				// new one, therefore sets the new password without checking the old one as AD
				// does, and no password policy is applied.
				modification = new Modification(ModificationType.REPLACE, "userPassword",
						quoted.substring(1, quoted.length() - 1));
			} else if (modification.getAttributeName().equalsIgnoreCase("member")) {
				Entry group = server.getEntry(modify.getDN());
				for (String member : modification.getValues()) {
					boolean isMember = group != null && group.hasAttributeValue("member", member);
					if (modification.getModificationType() == ModificationType.ADD && isMember)
						throw new LDAPException(ResultCode.ENTRY_ALREADY_EXISTS,
								"00000562: The object is already a member of the group");
					if (modification.getModificationType() == ModificationType.DELETE && !isMember)
						throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM,
								"00000561: The object is not a member of the group");
				}
			}
			modifications.add(modification);
		}
		request.setRequest(new ModifyRequest(modify.getDN(), modifications, modify.getControls()));
	}

	@Override
	public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
		String dn = request.getRequest().getDN();
		// countEntriesBelow counts the entry itself, so more than 1 means the entry has children.
		// The request is refused whatever controls it carries, whereas AD deletes such a tree when
		// the tree-delete control is sent.
		if (server.getEntry(dn) != null && server.countEntriesBelow(dn) > 1)
			throw new LDAPException(ResultCode.NOT_ALLOWED_ON_NONLEAF,
					"00002015: The operation is not allowed on a non-leaf object");
	}
}
