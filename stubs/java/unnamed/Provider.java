/*
 * Stand-in for a library's frame provider under its decompiled name: on each pipeline event it
 * hands a new Frame to the pipeline's sink.
 */
package unnamed;

import android.content.Context;

public final class Provider implements ResultListener {
    public final Context context;
    public final Options options;

    public Provider(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void onFrame(FramePipeline pipeline) {
        if (pipeline.sink instanceof FrameSink) ((FrameSink) pipeline.sink).submit(new Frame());
    }
}
