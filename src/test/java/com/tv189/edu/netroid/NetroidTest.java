package com.tv189.edu.netroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.duowan.mobile.netroid.toolbox.FileDownloader.DownloadController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NetroidTest {

    @Test
    public void displayImageShowsServedPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        LocalServer server = new LocalServer();
        server.reply("/head.png", 200, "image/png", png.toByteArray());
        LocalServer.queue();
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        Netroid.displayImage(server.url("/head.png"), view);
        LocalServer.await(() -> view.getDrawable() != null);
        server.stop();

        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pauseFileDownloadPausesTheRunningDownloadOfThatFile() throws Exception {
        LocalServer server = new LocalServer();
        server.reply("/book.zip", 200, "application/zip", new byte[4096]);
        String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book.zip").getPath();

        DownloadController download = Netroid.addFileDownload(file, server.url("/book.zip"), null);
        assertTrue(Netroid.pauseFileDownload(file, server.url("/book.zip"), null));
        server.stop();

        assertEquals(DownloadController.STATUS_PAUSE, download.getStatus());
    }
}
