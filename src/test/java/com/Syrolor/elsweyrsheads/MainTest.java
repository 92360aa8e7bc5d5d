package com.Syrolor.elsweyrsheads;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in in the stand-in server, on a database of heads "Red Apple" (lore) and "Head 1" to "Head n-1". */
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	/**
	 * Kept so a test can rewrite or delete the database after the plug-in has loaded it.
	 */
	private File db;

	/** Starts the server on n heads and returns what it printed. */
	private String start(int n) throws Exception {
		db = tmp.newFile();
		write(n);
		return start(db.toURI().toString());
	}

	private String start(String url) throws Exception {
		File plugins = tmp.newFolder();
		// The data folder must exist before config.yml can be written into it.
		new File(plugins, "ElsweyrsHeads").mkdir();
		Files.write(new File(plugins, "ElsweyrsHeads/config.yml").toPath(), ("database-url: " + url).getBytes(UTF_8));
		out.reset();
		server = new Server(plugins, new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8");
	}

	private void write(int n) throws Exception {
		// Record 0 has a colour-coded category and a lore field, while the rest have three fields
		// with categories alternating, so write(3) gives Red Apple, Head 1 (Cat1) and Head 2
		// (Cat0).
		StringBuilder text = new StringBuilder("&cFood, Red Apple, tex0, &aCrunchy");
		for (int i = 1; i < n; i++) {
			text.append(";\r\nCat").append(i % 2).append(", Head ").append(i).append(", tex").append(i);
		}
		Files.write(db.toPath(), Base64.getEncoder().encode(text.toString().getBytes(UTF_8)));
	}

	/** Runs console lines and returns what they printed. */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void loadsDatabase() throws Exception {
		assertTrue(start(3).contains("[ElsweyrsHeads] Found 3 heads in the database!"));
		String page = run("steve /ehc", "steve look");
		assertTrue(page.contains("] 0 SKULL_ITEM x1 :3 §9Red Apple [§cFood, §aCrunchy, §3~ Elsweyr] tex0\n"));
		assertTrue(page.contains("] 1 SKULL_ITEM x1 :3 §9Head 1 [Cat1, , §3~ Elsweyr] tex1\n"));
	}

	@Test
	public void badDatabaseDisablesPlugin() throws Exception {
		assertTrue(start("nowhere").contains("Invalid URL"));
		assertTrue(run("steve /ehc").contains("ElsweyrsHeads is disabled"));
		assertTrue(start(new File(tmp.getRoot(), "missing").toURI().toString()).contains("No connection"));
		assertTrue(run("steve /ehc").contains("ElsweyrsHeads is disabled"));
	}

	@Test
	public void reloadsEvery445000Ticks() throws Exception {
		start(3);
		write(5);
		// 444979 plus the 20 ticks that run adds leaves the clock at 444999, one short of 445000,
		// so no reload has run yet.
		assertFalse(run("tick 444979").contains("Found"));
		// The 20 ticks of this line cross 445000, so the reload picks up the rewritten five-head
		// file.
		assertTrue(run("tick 0").contains("Found 5 heads"));
		db.delete();
		// The deleted file makes this reload fail, yet slot 4 still holds a head, so a failed
		// reload keeps the heads already loaded.
		assertTrue(run("tick 445000", "steve /ehc", "steve look").contains("] 4 SKULL_ITEM"));
	}

	@Test
	public void browsesPages() throws Exception {
		start(100);
		String page = run("steve /ehc", "steve look");
		assertTrue(page.contains("opens §9§r§9§9Elsweyr's Head Collections"));
		// Heads fill slots 0 to 44, and the bottom row has one button per page, with 100 heads
		// giving 3 pages; the current page shows as a glowing map, panes fill the rest and the
		// compass sits at 53.
		assertTrue(page.contains("] 44 SKULL_ITEM x1 :3 §9Head 44 "));
		assertTrue(page.contains("] 45 EMPTY_MAP x1 :0 §cPage 1 glow\n"));
		assertTrue(page.contains("] 47 PAPER x3 :0 §cPage 3\n"));
		assertTrue(page.contains("] 48 STAINED_GLASS_PANE"));
		assertTrue(page.contains("] 53 COMPASS"));
		page = run("steve click 47", "steve look");
		// Page 3 holds heads 90 to 99 in slots 0 to 9, so slot 10 is filler.
		assertTrue(page.contains("] 9 SKULL_ITEM x1 :3 §9Head 99 "));
		assertTrue(page.contains("] 10 STAINED_GLASS_PANE"));
		assertTrue(page.contains("] 47 EMPTY_MAP x3 :0 §cPage 3 glow"));
		start(90);
		// 90 heads fill exactly two pages, so page 2 ends on Head 89 in slot 44.
		assertTrue(run("steve /ehc", "steve click 46", "steve look").contains("] 44 SKULL_ITEM x1 :3 §9Head 89 "));
	}

	@Test
	public void slidesPageButtons() throws Exception {
		start(450);
		// 450 heads make 10 pages; slot 50 is the button for page 6, which starts at head 5 × 45 =
		// 225.
		String page = run("steve /ehc", "steve click 50", "steve look");
		assertTrue(page.contains("] 0 SKULL_ITEM x1 :3 §9Head 225 "));
		// The buttons shift so page 6 sits in the middle slot 48, showing pages 3 to 9.
		assertTrue(page.contains("] 45 PAPER x3 :0 §cPage 3\n"));
		assertTrue(page.contains("] 48 EMPTY_MAP x6 :0 §cPage 6 glow"));
		assertTrue(page.contains("] 51 PAPER x9 "));
		page = run("steve click 51", "steve look");
		// At page 9 the window cannot pass the last page, so it shows 4 to 10 and the current
		// button moves to slot 50.
		assertTrue(page.contains("] 45 PAPER x4 "));
		assertTrue(page.contains("] 50 EMPTY_MAP x9 :0 §cPage 9 glow"));
		assertTrue(page.contains("] 51 PAPER x10 "));
	}

	@Test
	public void takesHead() throws Exception {
		start(3);
		String look = run("steve /ehc", "steve click 1", "steve look inv", "steve look");
		// The head lands in the player's inventory, while the menu still has its own copy in slot
		// 1.
		assertTrue(look.contains("[steve] Inventory\n[steve] 0 SKULL_ITEM x1 :3 §9Head 1 "));
		assertTrue(look.contains("] 1 SKULL_ITEM x1 :3 §9Head 1 "));
	}

	@Test
	public void menusKeepTheirItems() throws Exception {
		start(3);
		// A head, a filler pane, a page button and a shift-click from the player's own inventory;
		// only the first may change his inventory.
		run("steve /ehc", "steve click 0", "steve click 10", "steve click 45", "steve click inv 0 shift");
		String look = run("steve look inv");
		assertTrue(look.contains("] 0 SKULL_ITEM"));
		assertFalse(look.contains("] 1 "));
		assertTrue(run("steve close").contains("[steve] inventory updated"));
	}

	@Test
	public void searchesByCommand() throws Exception {
		start(100);
		String found = run("steve /ehc s red_apple");
		assertTrue(found.contains("§61 §eHeads found!"));
		assertTrue(found.contains("opens §9§r§9§9Search: §81 Head(s)"));
		assertTrue(run("steve /ehc search food").contains("§61 §eHeads found!"));
		// Fifty heads are Cat1, and this query asks for something narrower instead of listing
		// them.
		assertTrue(run("steve /ehc s cat1").contains("Please be more specific!"));
		assertTrue(run("steve /ehc s zzz").contains("No heads found"));
		// A plain chat line is read as a query here; head 5 matches Head 5 and Head 50 to 59, 11
		// heads.
		assertTrue(run("steve head 5").contains("§611 §eHeads found!"));
	}

	@Test
	public void searchesByChat() throws Exception {
		start(3);
		String found = run("steve /ehc search", "steve red apple");
		assertTrue(found.contains("Type your search query."));
		assertTrue(found.contains("§61 §eHeads found!"));
		// The query line is not echoed as chat, so the plug-in cancels that chat event.
		assertFalse(found.contains("steve: "));
		String stopped = run("steve /ehc s", "steve stop");
		assertTrue(stopped.contains("Cancelled search query"));
		assertTrue(stopped.contains("opens §9§r§9§9Elsweyr's Head Collections"));
		// Running /ehc while a query is pending drops it, so the next line goes out as ordinary
		// chat.
		String chat = run("steve /ehc search", "steve /ehc", "steve hello");
		assertTrue(chat.contains("Cancelled search query"));
		assertTrue(chat.contains("steve: hello"));
	}

	@Test
	public void resultsMenuButtons() throws Exception {
		start(3);
		// In the results menu, slot 45 leads back to the main menu and slot 53 asks for a new
		// query.
		assertTrue(run("steve /ehc s apple", "steve click 45").contains("opens §9§r§9§9Elsweyr's Head Collections"));
		assertTrue(run("steve /ehc s apple", "steve click 53").contains("Type your search query."));
	}

	@Test
	public void updatesForAdminsOnly() throws Exception {
		start(3);
		String refused = run("alex /ehc update");
		// Without op, alex gets only the search usage, and no reload runs.
		assertTrue(refused.contains("[alex] §4Error: §c/ehc search [input]"));
		assertFalse(refused.contains("Found"));
		String updated = run("steve op", "steve /ehc u");
		assertTrue(updated.contains("Found 3 heads"));
		assertTrue(updated.contains("Updated database!"));
		assertTrue(run("/ehc update").contains("Found 3 heads"));
	}

	@Test
	public void reportsUsageErrors() throws Exception {
		start(3);
		assertTrue(run("steve op", "steve /ehc x").contains("§4Error: §c/ehc search§7|§cupdate"));
		assertTrue(run("alex /ehc x y").contains("§4Error: §c/ehc search [input]"));
		// The console gets its own usage text through the plug-in's logger, not the player form.
		assertTrue(run("/ehc").contains("[ElsweyrsHeads] Error: /ehc reload|update"));
		assertTrue(run("/ehc search").contains("[ElsweyrsHeads] Cannot be used in console!"));
	}
}
