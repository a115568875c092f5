/*
 * Checks CardAdapterHome and the Base64 bitmap helpers without the backend or MainActivity. One
 * test lays out a RecyclerView by hand in a plain activity and reads its three rows back. The
 * other sends a small bitmap through ProfileFragment's encoder and both decoders.
 */
package com.fenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrirel.cardadapter.CardAdapterHome;
import com.fenrirel.dto.SampleDto;
import com.fenrirel.fenrirel.R;
import com.fenrirel.fragment.ProfileFragment;
import com.fenrirel.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsAndImagesTest {

    @Test
    public void drawsEachItemAsACardAndNullAsALoadingRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SampleDto first = new SampleDto("Asha Rao", "Trials on Monday.", picture, "Report issue");
        first.imageId = 42;
        SampleDto second = new SampleDto("MR.X", "A secret.", picture, "Report issue");
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new CardAdapterHome(Arrays.asList(first, second, null), activity));
        activity.setContentView(recyclerView);
        // The arguments to measure are raw MeasureSpec values with no mode bits, so they mean
        // UNSPECIFIED. layout then fixes the 480 by 800 bounds, and the rows are bound during that
        // pass.
        recyclerView.measure(480, 800);
        recyclerView.layout(0, 0, 480, 800);

        // Three children for three entries: the null entry is bound as its own loading row rather
        // than skipped.
        assertEquals(3, recyclerView.getChildCount());
        CardView card = (CardView) recyclerView.getChildAt(0);
        assertEquals("Asha Rao", ((TextView) card.findViewById(R.id.textName)).getText().toString());
        assertEquals("Trials on Monday.", ((TextView) card.findViewById(R.id.bodyText)).getText().toString());
        ImageView image = card.findViewById(R.id.cardimage);
        assertTrue(image.getDrawable() != null);
        // The tag under R.integer.key holds the image id as a String, so 42 reads back as "42".
        assertEquals("42", image.getTag(R.integer.key));
        assertEquals("MR.X", ((TextView) recyclerView.getChildAt(1).findViewById(R.id.textName)).getText().toString());
        // Here only the two background colours have to differ. HomeTest checks which colour each
        // parity of position gets.
        assertNotEquals(card.getCardBackgroundColor().getDefaultColor(),
                ((CardView) recyclerView.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
        ProgressBar loading = recyclerView.getChildAt(2).findViewById(R.id.progressBar1);
        assertTrue(loading.isIndeterminate());
    }

    @Test
    public void bitmapTextRoundTripsAndBadTextGivesNull() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setPixel(1, 1, Color.BLUE);
        ProfileFragment fragment = new ProfileFragment();
        // BitMapToString is an instance method, so a fragment is built without attaching it to
        // anything.
        String text = fragment.BitMapToString(bitmap);

        assertTrue(Utility.StringToBitMap(text).sameAs(bitmap));
        assertTrue(fragment.StringToBitMap(text).sameAs(bitmap));
        // Null may come from the catch in StringToBitMap or from decodeByteArray returning null
        // for bytes it cannot read. These checks only require null, whichever path gives it.
        assertNull(Utility.StringToBitMap("not a picture!"));
        assertNull(Utility.StringToBitMap("bm90IGEgcGljdHVyZQ=="));
    }
}
