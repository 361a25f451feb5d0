/*
 * Checks how a deck card's model merges items from its sources. addRequest ties a request id to a
 * source. loadResources takes that id, a list and a status, merges the list by creation date
 * newest first, and returns the positions the new items took. The state moves on to loaded with
 * errors once a source answers with a status other than SUCCESS, and resetRequests puts that
 * failed source back among those not loaded.
 */
package com.bravebex.main.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.bravebex.infrastructure.events.IResponseEvent;
import com.bravebex.networking.model.UserDeckModel;
import com.bravebex.networking.pulse.services.data.ResourceModel;
import com.bravebex.networking.services.models.sources.TextSourceModel;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A deck card's items: each source's answer merges in newest first; the state follows the sources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeckVRModelTest {
    /**
     * Builds one video resource per date, with id and title "r" and "t" plus the date and that
     * date as its creation date; items(5, 3) gives two items dated 5 and 3.
     */
    private static List<ResourceModel> items(long... dates) {
        ResourceModel[] out = new ResourceModel[dates.length];
        for (int i = 0; i < dates.length; i++) {
            out[i] = new ResourceModel("r" + dates[i], "t" + dates[i], ResourceModel.TYPE_VIDEO);
            out[i].setCreationDate(dates[i]);
        }
        return Arrays.asList(out);
    }

    @Test
    public void answersMergeNewestFirstAndStateFollowsTheSources() {
        UserDeckModel deck = new UserDeckModel("d", "custom");
        TextSourceModel a = new TextSourceModel("a", "A"), b = new TextSourceModel("b", "B");
        deck.getSources().put("a", a);
        deck.getSources().put("b", b);
        DeckVRModel model = new DeckVRModel(deck);
        model.addRequest(1, a);
        model.addRequest(2, b);
        // Both sources already have a request, so none is waiting to be loaded.
        assertTrue(model.getNotLoadedSources().isEmpty());

        model.loadResources(1, items(5, 3), IResponseEvent.Companion.getSUCCESS());
        // Still loading, because b has not answered yet.
        assertEquals(DeckVRModel.STATE_LOADING, model.getState());
        // b's items land between a's: their positions come back.
        assertArrayEquals(new int[]{1, 3}, model.loadResources(2, items(4, 1), 2));
        long[] dates = model.getItems().stream().mapToLong(ResourceModel::getCreationDate).toArray();
        assertArrayEquals(new long[]{5, 4, 3, 1}, dates);
        // b answered with status 2 rather than SUCCESS, so loading ended with errors.
        assertEquals(DeckVRModel.STATE_LOADED_WITH_ERRORS, model.getState());
        // A repeated answer changes nothing; a reset asks the failed source again.
        assertEquals(0, model.loadResources(2, items(9), 2).length);
        model.resetRequests();
        // Only b, whose answer failed, is waiting again; a, which answered with SUCCESS, stays
        // loaded.
        assertEquals(Arrays.asList(b), Arrays.asList(model.getNotLoadedSources().toArray()));
    }
}
