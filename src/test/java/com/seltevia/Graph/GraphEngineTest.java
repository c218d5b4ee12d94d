/*
 * Exercises the graph engine on files in a temporary folder. Before each test, setUp builds a
 * fresh GraphManager holding graph cpu in folder alice, with one variable. The log helper writes
 * samples one period apart and flushes them. The tests then read log files back at each
 * resolution, find the graph's folder from the root, try a rename that an existing file blocks,
 * render a JPEG and check where its title pixels lie, and save and read back a small GIF.
 */
package com.seltevia.Graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltevia.General.AppException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphEngineTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private GraphManager manager;
	private GraphOne graph;
	private GraphVariable var;
	/**
	 * JUnit creates a new instance for each test, so this is taken afresh per test; every sample
	 * time is an offset from it.
	 */
	private long start = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception
	{
		// A stub whose value lookup answers null; the tests feed values straight into the logs
		// instead.
		GraphMainInterface main = new GraphMainInterface() {
			public GraphLogEntry getValueForGraph(String graphName, String valueName) { return null; }
		};
		manager = new GraphManager(tmp.newFolder("Graphs").getPath(), tmp.newFolder("images").getPath(), main);
		graph = manager.createGraph(main, "alice", "cpu");
		var = graph.createVariable("x", false);
	}

	/** Logs samples one log period apart after start, as the scheduler does, and flushes. */
	private GraphLog log(int type, long[] values) throws Exception
	{
		GraphLog log = var.getLog(type);
		log.initialize(start);
		for (int i = 0; i < values.length; i++)
		{
			// Sample i lands i periods after start; for example, the third value is written at
			// start + 2 * getPeriod().
			long t = start + i * log.getPeriod();
			log.write(BigInteger.valueOf(values[i]), t, t, false);
		}
		log.flush();
		return log;
	}

	@Test
	public void logIsWrittenAndReadBackAtEachResolution() throws Exception
	{
		long[] values = {7, 12, 30};
		// Loops over every resolution from SCAN to YEAR, which relies on the type constants being
		// consecutive integers.
		for (int type = GraphManager.SCAN; type <= GraphManager.YEAR; type++)
		{
			GraphLog log = log(type, values);
			assertTrue(log.getLogFileName(), log.getLogFileName().endsWith("cpu_var0." + GraphManager.getExtension(type)));
			// Loads up to 400 entries and expects the whole log back, with the written samples as
			// its last entries.
			Vector read = new GraphLogFileReader(log.getLogFileName(), log).loadValuesFast(400);
			assertEquals(log.getSize(), read.size());
			for (int i = 0; i < values.length; i++)
			{
				// Index read.size() - values.length + i picks the written samples from the end;
				// with 3 values, the first is at size - 3.
				GraphLogEntry e = (GraphLogEntry)read.get(read.size() - values.length + i);
				assertEquals("type " + type, BigInteger.valueOf(values[i]), e.getValue());
				assertEquals(start + i * log.getPeriod(), e.m_time);
			}
			// the samples before start are gaps, written as "-" and read back as no value
			assertEquals(null, ((GraphLogEntry)read.get(0)).getValue());
		}
	}

	@Test
	public void folderHoldingAGraphIsFoundFromTheRoot()
	{
		assertSame(manager.getFolder("alice"), manager.getRootFolder().findFolderContainsGraph(graph));
	}

	@Test
	public void renameRefusedByALeftoverFileTouchesNoFile() throws Exception
	{
		GraphLog log = log(GraphManager.HOUR, new long[] {5});
		manager.save(graph);
		File conf = manager.getFile(graph, GraphManager.EXT_CONF);
		File logFile = new File(log.getLogFileName());
		// Creates the log file name that the renamed graph would use, so renaming to mem must be
		// refused.
		assertTrue(new File(conf.getParentFile(), "mem_var0." + GraphManager.getExtension(GraphManager.HOUR)).createNewFile());
		try
		{
			graph.renameGraph("mem");
			fail();
		}
		catch (AppException e) {}
		assertEquals("cpu", graph.getGraphID());
		assertTrue(conf.exists());
		assertTrue(logFile.exists());
	}

	@Test
	public void imageIsAJpegOfTheReportedSizeWithItsTitle() throws Exception
	{
		String title = "Title";
		graph.getParams().m_yLabel = title;
		log(GraphManager.HOUR, new long[] {10, 40, 25, 90});
		String name = manager.getImageProcessor().createImage(graph, GraphManager.HOUR);
		File file = new File(name);
		assertEquals("cpu_gh.jpg", file.getName());

		ImageInputStream in = ImageIO.createImageInputStream(file);
		ImageReader reader = (ImageReader)ImageIO.getImageReaders(in).next();
		assertEquals("jpeg", reader.getFormatName().toLowerCase());
		in.close();
		BufferedImage img = ImageIO.read(file);
		int[] size = manager.getImageSize("alice", "cpu", GraphManager.HOUR);
		assertNotNull(size);
		assertArrayEquals(new int[] {img.getWidth(), img.getHeight()}, size);

		// the title runs upward in the 9 pixel high font, 10 pixels from the left edge, centred
		int titleLength = 6 * title.length();
		// Centring example: a 5-character title at 6 pixels per character is 30 pixels long, so it
		// starts at (height - 30) / 2.
		int top = (img.getHeight() - titleLength) / 2;
		int dark = 0;
		// Scans the 19 leftmost columns. Any pixel with all three channels under 100 counts as
		// dark and must lie inside the title box, allowing 2 pixels of slack above and below.
		for (int x = 0; x < 19; x++)
			for (int y = 0; y < img.getHeight(); y++)
			{
				int rgb = img.getRGB(x, y);
				if (((rgb >> 16) & 0xff) < 100 && ((rgb >> 8) & 0xff) < 100 && (rgb & 0xff) < 100)
				{
					dark++;
					assertTrue(x + "," + y, x >= 10 && y >= top - 2 && y < top + titleLength + 2);
				}
			}
		assertTrue("title pixels: " + dark, dark > 30);
	}

	@Test
	public void gifSavedByGraphReadsBack() throws Exception
	{
		Graph g = new Graph();
		g.width = 20;
		g.height = 10;
		File file = tmp.newFile("g.gif");
		g.save(file);

		BufferedImage img = ImageIO.read(file);
		assertEquals(20, img.getWidth());
		assertEquals(10, img.getHeight());
		// a new graph is all background, palette entry 0
		assertEquals(0xe0e0e0, img.getRGB(0, 0) & 0xffffff);
		assertEquals(0xe0e0e0, img.getRGB(19, 9) & 0xffffff);
	}
}
