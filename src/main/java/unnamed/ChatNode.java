/*
 * Models one chat entry whose role is fixed at construction: a transport, a channel (a member
 * inside a conference, found by a '/' in its name), a conference, or a plain entry. It builds the
 * role-specific menu and runs the chosen commands against the connection's session. It also tracks
 * room events such as presence, bans, kicks and nick changes. One static ItemForm is shared by all
 * instances. While it is open, commandAction routes OK and Cancel to it, and its values become the
 * conference name, password and flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import multime.MultiME;

final public class ChatNode extends Group {
	private boolean isChannel;
	private boolean isConference;
	/**
	 * Evaluated once, after the superclass constructor returns and before the constructor body, so
	 * getPath() here sees the path the superclass set.
	 */
	private boolean isTransport = NameUtil.isTransport(getPath());
	private boolean flag;
	private String conferenceName;
	private String password;
	private static int historySize;
	private static ItemForm activeForm;

	static {
		MultiME.classLoaded("nd");
		// History count sent with join presences. It is read from settings under a key taken from
		// Features, with 30 as the default.
		historySize = Settings.getInt(Features.getString(36), 30);
		activeForm = null;
	}

	public final void
	setFlag(boolean f) {
		flag = f;
	}

	public final boolean
	isFlag() {
		return flag;
	}

	public final void
	sendMessage(String text, String action) {
		Connection conn = (Connection)(getConnection());
		conn.getSession().
			sendMessage(getPath(), text, action);
	}

	public final void
	sendNotice(String name, String notice) {
		NodeItem node;
		// Silently does nothing when no child has this name or the child has no linked name.
		if (null != (node = findChild(name))) {
			if (null != node.linkedName) {	
				Connection conn = (Connection)(getConnection());
				conn.getSession().
					sendNotice(getPath(), node.linkedName, notice);
			}
		}
	}

	public final String
	getPassword() {
		return password;
	}

	public ChatNode(Connection conn, String name, String title) {
		super(conn, name, title);

		if (isTransport) {
			isChannel = false;
		}
		else {
			// A transport is never a channel. Otherwise any '/' in the name makes this node a
			// channel and renames it to member@host.
			isChannel = (-1 != name.indexOf('/'));
			if (isChannel) {
				String nick = NameUtil.getParent(name, "");
				String path = new StringBuffer().append(nick).append('@').append(NameUtil.getHost(name)).toString();
				rename(path);
			}
			else {
				isConference = NameUtil.isConference(name);
				if (isConference) { 
					// A conference starts titled with the host of the tree's name and links to the
					// group found under the "conferences" key.
					setConferenceName(defaultName());
					setLinked(tree.findGroup(getChildListKey()));
				}
			}
		}
	}

	public final void
	onEvent(String alias, String type) {
	}

	public final void
	addItems(ImageFrame item[]) {
		if (!isConference) {
			super.addItems(item);
		}
	}

	private final String defaultName() {
		return NameUtil.getHost(tree.getName());
	}

	public final void
	setConferenceName(String name) {
		conferenceName = name;
		if (TextCodec.isEmpty(conferenceName)) {
			conferenceName = defaultName();
		}
	}

	public final String
	getDisplayName() {
		if (isConference) {
			return conferenceName;
		}
		else {
			return super.getDisplayName();
		}
	}

	public final boolean
	isConference() {
		return isConference;
	}

	public final boolean
	isPersistent() {
		return true;
	}

	final void
	onNickChange(String nick, String newNick) {
		ChatNode node = this, child;
		// walk down the chain of nested conferences
		while (node.isConference) {
			if (node.getDisplayName().equals(nick)) {
				node.setConferenceName(newNick);
			}
			String path = NameUtil.childPath(node.getPath() + '/' + nick);
			child = (ChatNode)(node.tree.getNode(path));
			if (null == child) {
				return;
			}
			node = child;
		}
		if (node.isChannel) {
			// The path keeps its conference part and swaps the last segment for the new nick. The
			// display name becomes newNick@host.
			node.path = NameUtil.getParentPath(node.path) + '/' + newNick;
			String name = new StringBuffer().append(newNick).append('@').append(NameUtil.getHost(node.getPath())).toString();
			node.rename(name);
			node.refresh();
		}
	}

	final void
	onPresence(String name) {
		getScreen().setState(hasMode());
		
		NodeItem node = findChild(name);
		if (isActive()) {
			if (null != node) {
				printMessage(new StringBuffer().append(name).append(": ").append(node.message.getText()).toString());
			}
		}
		// When the presence is our own nick, the message is rebuilt with empty text but the old
		// title.
		if (getDisplayName().equals(name)) {
			Message msg = getMessage();
			message = Message.build(msg, "", msg.getTitle());
		}
	}

	final void
	onBanOrKick(String name, int status, String text) {
		getScreen().setState(hasMode());
		
		if (isActive()) {
			printMessage(new StringBuffer().append(name).append(": ").append(Message.STATUS.getText()).toString());
		}
		if (getDisplayName().equals(name)) {
			String message = null;
			// Only 301 (ban text) and 307 (kick text) produce an event or a box. For our own nick
			// with any other status, such as the 0 passed by command 6, only refresh() runs.
			if (301 == status) {
				message = "I was baned";
			}
			else if (307 == status) {
				message = "I was kicked";
			}
			if (null != message) {
				if (!TextCodec.isEmpty(text)) {
					message = new StringBuffer().append(message).append(" (").append(text).append(")").toString();
				}
				text = new StringBuffer().append(message).append('.').toString();
				getConnection().addEvent(new ChatEvent(getConnection(), 8, getPath(), text));
			}
			refresh();
		}
		else {
			if (301 == status) {
				MessageBox.show(new StringBuffer().append(name).append(" was baned").toString(), text, this, status);
				Notifier.signal(8);
			}
			else if (307 == status) {
				MessageBox.show(new StringBuffer().append(name).append(" was kicked").toString(), text, this, status);
				Notifier.signal(8);
			}
		}
	}

	public final void
	onOpen() {
	}

	public final void
	leave() {
		if (isConference) {
			// An offline conference on a connected tree is closed straight through the socket.
			// Otherwise command 1037 runs, which opens the info dialog.
			if (!isOnline() && tree.isConnected()) {
				Socket sock = ((Connection)(tree)).getSocket();
				sock.close(getPath());
				sock.send();
			}
			else {
				performCommand(1037);
			}
		}
		else {
			if (isChannel) {
				String conf = NameUtil.getParentPath(getPath());
				Group found = getConnection().getNode(conf);
				ChatNode parent = (found instanceof ChatNode) ? (ChatNode)found : null;
				String member = NameUtil.getParent(getPath(), "");
				// A channel whose conference maps the member to a linked name leaves the node for
				// that name instead of itself.
				String nick = (null != parent) ? parent.getLinkedName(member) : null;
				if (null != nick) {
					getConnection().createNode(nick).leave();
					return;
				}
			}
			super.leave();
		}
	}

	final String
	getLinkedName(String name) {
		NodeItem node = findChild(name);
		if (null == node) {
			return null;
		}
		return node.linkedName;
	}

	public final String
	getChildListKey() {
		// The key names the group this node links to, and is null for entries that are neither
		// conferences nor transports.
		if (isConference) {
			return TextUtil.get("conferences");
		}
		else if (isTransport) {
			return TextUtil.get("transports");
		}
		else {
			return null;
		}
	}

	public final void
	onRefresh() {
		if (!isConference) {
			super.onRefresh();
		}
	}

	public final void
	setSubject(String subject) {
		Message msg = getMessage();
		// Skipped when the message is the shared Message.STATUS instance.
		if (isConference && (Message.STATUS != msg)) {
			Message.build(msg, "", subject);
		}
	}

	/**
	 * build the menu
	 * 
	 */
	public final ItemHandler
	buildCommands() {
		if (!tree.isConnected()) {
			return null;
		}
		menu.reset();
	
		if (isTransport) {
			if (isOnline()) {
				menu.addCommand("80", null, 1);
			}
			else {
				menu.addCommand("G", null, 0);
				menu.addCommand("32", null, 3);
				menu.addCommand("i3", null, 4); 
			}
		}
		if (isConference) {
			if (isOnline()) {
				menu.addCommand("80", null, 6);
				menu.addCommand("91", null, 1037);
			}
			else {
				menu.addCommand("G", null, 5);
			}
			menu.addCommand("H1", null, 7);
		}

		// Java's && binds tighter than ||, so this reads (online conference where we have a mode)
		// or any channel.
		if (isOnline() && isConference && hasMode() || isChannel) {
			menu.addItem("m2", 1001);
			if (!LiteMode.isEnabled()) {
				menu.addItem("P1", 1002);
				menu.addItem("_2", 1003);
			}
		}
	
		if (isChannel || isTransport) {
			menu.addAction("Q0", 1012);
		}
		if (isOnline() && !isTransport) {
			if (FileTransfer.isSupported())
				menu.addItem("u0", 1005);
			menu.addItem("v0", 1006);
		}
		// Offered only when more than one profile exists and the transport is not connected.
		if (tree.profiles.size() > 1 && !isConnected() && isTransport) {
			menu.addItem("p1", 1015);
		}
		if (tree.isConnected() && isConnected() && isConference) {
			menu.addCommand("b", null, 8);
		}
		if (isTransport) {
			menu.addItem("52", 2);
		}
		if (tree.isLastChild(this)) {
			menu.addItem("42", 1007);
		}
		if (tree.isLastChild(this) && !isChannel) {
			menu.addItem("72", 1009);
		}
		if (isOnline() && !isTransport) {
			menu.addAction("o3", 1016);
		}
		menu.setOwner(this);
	
		return menu;
	}

	protected final void
	onSelect(Message msg) {
		if (!isConference) {
			super.onSelect(msg);
		}
	}

	public final String
	getAlias(String name) {
		NodeItem node = findChild(name);
		if (null == node) {
			return name;
		}
		return node.alias;
	}

	protected final void
	addChild(String childName) {
		childName = NameUtil.childPath(getPath() + "/" + childName);
		ChatNode child = (ChatNode)(tree.getNode(childName));
		if (null == child) {
			child = (ChatNode)tree.createNode(childName);
			tree.addNode(child);
		}
		child.refreshFrom();
		child.onStart();
	}

	final boolean
	hasMode() {
		// True only when our own nick appears as a child with a nonzero mode.
		NodeItem item = findChild(getDisplayName());
		if (null != item) {
			if (0 != item.mode) {
				return true;
			}
		}
		return false;
	}

	public final void
	onStart() {
		// An offline conference that is not a channel and not shown joins automatically (command
		// 5), but only on a connected tree. Every other case takes the default start.
		if (!isOnline() && !isChannel && !isShown()) {
			if (isConference && tree.isConnected()) {
				performCommand(5);
			}
		}
		else {
			super.onStart();
		}
	}

	public final boolean
	isInteractive() {
		if (isChannel || isTransport) {
			return true;
		}
		return false;
	}

	public final boolean
	canRejoin() {
		return false;
	}

	public final void
	performCommand(int command) {
		// Default handling runs first for every command. The cases below add role-specific work
		// for the numbers the menu in buildCommands assigns.
		super.performCommand(command);

		Connection conn = (Connection)getConnection();
		switch (command) {
		case 0: {
			conn.getSession().sendPresence(this, getPath(), historySize, null);
			Ui.refresh();
			break;
		}

		case 1: {
			// Offline presence uses -1 where a join passes historySize.
			conn.getSession().sendPresence(this, getPath(), -1, null);
			Ui.refresh();
			break;
		}

		case 3: {
			conn.getSession().register(getPath());
			break;
		}

		case 4: {
			conn.getSession().unregister(getPath());
			conn.getSession().remove(getPath());
			Ui.refresh();
			break;
		}

		case 5: {
			joinChannel();
			Screen window = getScreen();
			ChatView.open(this);
			window.refreshScreen();
			break;
		}

		case 6: {
			conn.getSession().sendPresence(this, new StringBuffer().
				append(getPath()).
				append('/').
				append(getDisplayName()).
				toString(), -1, null);
			// Status 0 matches neither ban nor kick, so this only updates the screen state, prints
			// the status line and refreshes.
			onBanOrKick(getDisplayName(), 0, null);
			removeChildren();
			Ui.refresh();
			break;
		}

		case 7: {
			// The form is static, so opening it here replaces any form another node left open.
			// Field 0 holds the name, field 1 the password, and field 2 the flag, which is added
			// only while not connected.
			activeForm = new ItemForm("conference", "B1", "t", this);
			activeForm.addItem(0, "x1", getDisplayName(), 32, 0);
			activeForm.addItem(1, "O1", "", 32, 0);
			if (!isConnected()) {
				activeForm.addField(2, "p", flag);
			}
			activeForm.show();
			if (!NameUtil.isServer(getPath())) {
				((Connection)getConnection()).getSession().requestInfo(getPath());
			}
			break;
		}

		case 8: {
			tree.removeNode(this);
			Ui.refresh();
			break;
		}

		case 1037: {
			new InfoDialog(this).show();
			break;
		}
		}
	}

	public final void
	onDisconnect() {
		if (isOnline() && isConference) {
			((Connection)getConnection()).getSession().sendPresence(this, getPath(), -1, null);
		}
		super.onDisconnect();
	}

	static void
	notifyForm(String name) {
		// Does nothing when no form is open.
		if (null != activeForm) {
			activeForm.updateField("30", name);
		}
	}

	public final void
	joinChannel() {
		Connection conn = (Connection)getConnection();
		// Our own nick is marked and its presence applied before the join presence goes out with
		// historySize and the password.
		setSyncState(getDisplayName(), 0, "", "");
		onPresence(getDisplayName());
		conn.getSession().sendPresence(this, new StringBuffer().
			append(getPath()).
			append('/').
			append(getDisplayName()).toString(), historySize, password);
		if (NameUtil.isServer(getPath())) {
			if (!TextCodec.isEmpty(password)) {
				// The target is the text after the first '%', plus "/NickServ". With no '%',
				// indexOf gives -1, so the whole path is used. The password is sent in two
				// identify formats.
				String path = new StringBuffer().append(getPath().substring(getPath().indexOf('%') + 1)).append("/NickServ").toString();
				conn.getSession().sendNickServ(path, new StringBuffer().append("/quote NickServ IDENTIFY ").append(password).toString());
				conn.getSession().sendNickServ(path, new StringBuffer().append("IDENTIFY ").append(password).toString());
			}
		}
	}

	public final void
	commandAction(Command c, Displayable d) {
		// A preview hook may consume the command first. Without an open form, default handling
		// applies.
		if (MultiME.previewCommandAction(this, c, d)) {
			return;
		}
		if (null == activeForm) {
			super.commandAction(c, d);
			return;
		}
		if (activeForm.cancelCommand == c) {
			activeForm.close();
			activeForm = null;
		}
		else if (activeForm.okCommand == c) {
			if (isConference) {
				setConferenceName(activeForm.getValue(0));
				// The flag is read only while not connected, the same condition under which field
				// 2 was added.
				flag = !isConnected() && activeForm.getFlag(2, 0);
				password = activeForm.getValue(1);
				boolean disconnected = !isConnected();
				// Reconnects first. The join then runs only if the node reports online.
				if (disconnected) {
					((Connection)getConnection()).getSession().reconnect();
				}
				if (isOnline()) {
					joinChannel();
				}
			}
			Ui.refresh();
			activeForm = null;
		}
	}

	/**
	 * remove subnodes when deleted
	 */
	private final void
	removeChildren() {
		Vector list = tree.nodes;
		// The trailing '/' keeps "room@host/" from matching a sibling such as "room@host2".
		String name = new StringBuffer().append(getPath()).append('/').toString();
		// The loop walks backwards so dropping an entry never shifts an index still to be visited.
		// Only type-0 nodes under this path are dropped.
		for (int index = (list.size() - 1); index >= 0; --index) {
			Group child = (Group)(list.elementAt(index));
			if (child.getPath().startsWith(name) && 0 == child.getType()) {
				tree.dropNode(child);
			} 
		} 
	} 

	public final void
	refreshFrom() {
		if (!isChannel) {
			return;
		}
		String path = getPath();
		String user = NameUtil.getParent(path, "");
		String conf = NameUtil.getParentPath(path);
		// A channel copies its member item, message and state from its conference. When either is
		// missing, it refreshes and resets to Mode.DEFAULT.
		ChatNode node = (ChatNode)(tree.getNode(conf));
		NodeItem item = (null == node) ? null : node.findChild(user);
		if (null == item) {
			refresh();
			state = Mode.DEFAULT;

			return;
		}
		// The copied item always occupies slot 0. It is appended first when the list is empty.
		if (items.isEmpty()) {
			items.addElement(item);
		}
		items.setElementAt(item, 0);
		message = item.message;
		state = item.state;
	}

	public static void
	staticClinitSuperClone() {
		MultiME.classLoaded("nd");
		historySize = Settings.getInt(Features.getString(36), 30);
		activeForm = null;
	}

	public static void
	staticSuperCleaningRoutine() {
		// Clears only the shared form and leaves historySize as it is.
		activeForm = null;
	}

}
