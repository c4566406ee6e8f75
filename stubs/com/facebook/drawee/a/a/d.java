// Stand-in for a name of Fresco's controller builder that no registry serves: hands on to the
// real pipeline controller builder. a(request) sets the image, a(old) the controller to reuse,
// c() builds the controller.
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class d extends com.facebook.drawee.c.b_2 {
    private final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

    public d a(ImageRequest request) {
        builder.setImageRequest(request);
        return this;
    }

    public d a(DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }

    public DraweeController c() {
        return builder.setTapToRetryEnabled(d_3).build();
    }
}
