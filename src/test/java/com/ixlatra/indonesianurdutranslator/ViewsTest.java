/*
 * Robolectric tests of the app's custom views and row swiping, each building its own activity or
 * context so no state carries between them. Activities come from buildActivity(...).setup(), which
 * inflates their layouts, and started activities are only recorded, so navigation is checked on
 * the next recorded intent. The swipe test builds a RecyclerView with an inline adapter of
 * WordItemView rows and calls SwipeCallback's hooks directly with set values instead of touch
 * events.
 */
package com.ixlatra.indonesianurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.indonesianurdutranslator.adapter.WordViewHolder;
import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.listener.SwipeCallback;
import com.ixlatra.indonesianurdutranslator.view.WordItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void backIconOfAdsVersionReturnsToMain() {
        AdsVersionActivity activity = Robolectric.buildActivity(AdsVersionActivity.class).setup().get();
        activity.findViewById(R.id.img_back).performClick();
        // Pops the intent the click passed to startActivity; it is null, and the next line fails,
        // if the click started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks that CLEAR_TOP is set while letting any other flags be present too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void backIconFollowsLayoutDirection() {
        Context context = RuntimeEnvironment.getApplication();
        // A copy, so the application's own configuration stays as it was for the second assertion.
        Configuration rtl = new Configuration(context.getResources().getConfiguration());
        // Takes the direction from the locale's script: Urdu is written right to left, so only the
        // layout direction becomes RTL; the configuration's locale is not changed.
        rtl.setLayoutDirection(new Locale("ur"));
        Context rtlContext = context.createConfigurationContext(rtl);
        // getCreatedFromResId reports which drawable resource the background was loaded from; a
        // null AttributeSet builds the view as code would, without XML attributes.
        assertEquals(R.drawable.back_rtl, shadowOf(new CustomBackIcon(rtlContext, null).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.back, shadowOf(new CustomBackIcon(context, null).getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchViewShowsHintAndCapsWidth() {
        // An activity rather than the application, so the view is built under the activity's
        // theme.
        Context themed = Robolectric.buildActivity(AdsVersionActivity.class).setup().get();
        CustomSearchView searchView = new CustomSearchView(themed, null);
        Resources res = themed.getResources();
        // getDimension gives float pixels and the cast truncates: a 480 px wide screen with an
        // offset of 56.5 px expects 480 - 56 = 424.
        assertEquals(res.getDisplayMetrics().widthPixels - (int) res.getDimension(R.dimen.offset_search_box),
                searchView.getMaxWidth());
        // The search field's id is looked up by name at run time, since android.R.id does not
        // expose search_src_text.
        TextView text = searchView.findViewById(res.getIdentifier("android:id/search_src_text", null, null));
        Spanned hint = (Spanned) text.getHint();
        // The cast needs a spanned hint, as a plain String would fail here; two spaces precede the
        // hint text.
        assertEquals("  " + res.getString(R.string.search_hint_text), hint.toString());
        // The leading space is drawn as the search icon.
        assertEquals(1, hint.getSpans(0, 1, ImageSpan.class).length);
    }

    @Test
    public void swipeReportsRowAndMovesItsForeground() {
        final String[][] words = {{"air", "پانی"}, {"api", "آگ"}, {"batu", "پتھر"}};
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<WordViewHolder>() {
            @Override
            public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows are bare WordItemViews in WordViewHolders, so the test depends only on
                // those two classes and Word.
                return new WordViewHolder(new WordItemView(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(WordViewHolder holder, int position) {
                Word word = new Word();
                word.setInputText(words[position][0]);
                word.setTranslateText(words[position][1]);
                ((WordItemView) holder.itemView).setWord(word);
            }

            @Override
            public int getItemCount() {
                return words.length;
            }
        });
        // A final array because the anonymous listener can only capture effectively final locals;
        // the slots hold the holder, the direction and the adapter position.
        final Object[] swiped = new Object[3];
        SwipeCallback callback = new SwipeCallback(0, ItemTouchHelper.LEFT, new SwipeCallback.SwipeListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int adapterPosition) {
                swiped[0] = viewHolder;
                swiped[1] = direction;
                swiped[2] = adapterPosition;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(list);
        // Without a measure and layout pass the layout manager creates no rows and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Position 1 is bound to words[1], the pair for "api".
        WordViewHolder row = (WordViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("api", ((TextView) row.foregroundLayout.findViewById(R.id.tv_word)).getText().toString());

        // Calls the hook ItemTouchHelper uses while a row is swiped: dX of -120 is 120 px to the
        // left, dY 0, with the finger still down.
        callback.onChildDraw(new Canvas(), list, row, -120f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(-120f, row.foregroundLayout.getTranslationX(), 0f);
        // Only the foreground layer moves; the row itself stays at 0, so whatever lies behind the
        // foreground is uncovered.
        assertEquals(0f, row.itemView.getTranslationX(), 0f);
        callback.onSwiped(row, ItemTouchHelper.LEFT);
        assertSame(row, swiped[0]);
        assertEquals(ItemTouchHelper.LEFT, swiped[1]);
        assertEquals(1, swiped[2]);
        // Letting go puts the foreground back.
        callback.clearView(list, row);
        assertEquals(0f, row.foregroundLayout.getTranslationX(), 0f);
    }
}
