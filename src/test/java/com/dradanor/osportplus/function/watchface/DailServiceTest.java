/*
 * Lists dial faces from the local AppServer through DailService, built by Utils.getRetrofit on the
 * FBRCUtils base URL once startServer has set the remote config. Page 1 with page size 2 returns 2
 * of 3 dials, and the first dial's binUrl downloads as a body named after that dial. The server is
 * stopped in finally, so a failed assertion does not leave it running.
 */
package com.dradanor.osportplus.function.watchface;

import static org.junit.Assert.assertEquals;

import com.dradanor.osportplus.TestSupport;
import com.dradanor.osportplus.function.watchface.fitcloud.DialBean2;
import com.dradanor.osportplus.function.watchface.service.DailService;
import com.dradanor.osportplus.utils.FBRCUtils;
import com.dradanor.osportplus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DailServiceTest {

    @Test
    public void listsAPageOfFittingDialsAndDownloadsOne() throws Exception {
        AppServer server = TestSupport.startServer();
        try {
            DailService service = Utils.getRetrofit(false, FBRCUtils.getBaseUrl()).create(DailService.class);
            DialBean2 page = service.getDailList("A100", "240*240", "1", new HashMap<>(Map.of("pageIndex", "1",
                    "pageSize", "2")), new HashMap<>(Map.of("dataType", "0"))).blockingFirst();
            assertEquals(3, page.getTotal());
            assertEquals(2, page.getList().size());
            DialBean2.DialBean dial = page.getList().get(0);
            assertEquals("file " + dial.getName() + ".bin", service.download(dial.getBinUrl()).blockingFirst().string());
        } finally {
            server.stop();
        }
    }
}
