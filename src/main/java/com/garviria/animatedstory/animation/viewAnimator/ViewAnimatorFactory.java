/*
 * Maps an animation key to a newly built ViewAnimator bound to one View, a start time and a
 * duration. One overload reads the key from an AnimationProperty's animationType and passes that
 * property on to the animator, so the animator can read its own values from it. The other overload
 * takes a bare animation name and builds a preset text animator that receives only the view and
 * timing. Both dispatch through a String switch, so keys must match exactly, including case. A key
 * with no case gives null rather than an exception. No state is kept between calls, and every
 * recognized key builds a fresh instance that the caller owns and must null-check before use.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.animation.viewAnimator.animtext.BannerTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.BlinkTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.BurnInTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.CastTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.DaringTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.DisplayTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.DotTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.DropTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.FallTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.FilmTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.FlutterTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.FountainTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.Frame1TextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.FrameTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.FutureTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.GlitchTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.GlitchyTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.JumpTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.LeftTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.LinesTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.MixTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.Neon1TextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.NeonTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.OutlineTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.PointBlankTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.Quote1TextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.QuoteTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.RainbowTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.RetroTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.RibbonTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.RollingTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.ShakeTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.SpotTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.TrembleTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.TypeText2Animation;
import com.garviria.animatedstory.animation.viewAnimator.animtext.TypeTextAnimation;

/**
 * Has only static methods and no fields, so it is used without an instance. A new animation needs
 * a new case in the matching overload, spelled exactly as callers will send the key.
 */
public class ViewAnimatorFactory {

    /**
     * Picks an animator class from property.animationType and gives its constructor the same view,
     * property, startTime and duration. Any type that is not listed returns null. A null property,
     * or a null animationType, throws NullPointerException, because a switch on a String
     * dereferences the value before it compares cases.
     */
    public static ViewAnimator createAnimator(View view, AnimationProperty property, long startTime, float duration) {
        // Every branch assigns this, default included, so the single return below always sees a
        // definite value. Without the default assignment the compiler would reject the return.
        ViewAnimator animator;
        // The switch uses the string's hashCode and then equals, so matching is whole-string and
        // case-sensitive. A value such as "Opacity", or one with trailing spaces, falls through to
        // default.
        switch (property.animationType){
            case "opacity":
                animator = new OpacityAnimator(view, property, startTime, duration);
                break;
            // "position" and the later "translate" build the same PositionAnimator with identical
            // arguments. Any difference between them can only come from the values carried inside
            // the property.
            case "position":
                animator = new PositionAnimator(view, property, startTime, duration);
                break;
            // Kept apart from "scale" because matching is whole-string. "scale.y" reaches
            // ScaleYAnimator and never ScaleAnimator, and "scaleLB" below is likewise its own key.
            case "scale.y":
                animator = new ScaleYAnimator(view, property, startTime, duration);
                break;
            case "scale":
                animator = new ScaleAnimator(view, property, startTime, duration);
                break;
            case "scaleLB":
                animator = new ScaleLBAnimator(view, property, startTime, duration);
                break;
            case "mask":
                animator = new MaskAnimator(view, property, startTime, duration);
                break;
            // An alias for the "position" case above. Removing either case sends that key to
            // default, and such properties would then get null.
            case "translate":
                animator = new PositionAnimator(view, property, startTime, duration);
                break;
            case "open":
                animator = new OpenMaskAnimator(view, property, startTime, duration);
                break;
            // Any unlisted type lands here and yields null. A caller that invokes methods on the
            // result without checking would throw NullPointerException for such a property.
            default:
                animator = null;
                break;
        }
        // May be null, as described for the default branch. Nothing is cached, so two calls with
        // equal arguments return two separate animators that drive the same view.
        return animator;
    }

    /**
     * Picks a preset animator by name alone, with no AnimationProperty. The Custom, BgColor and
     * Template cases pass view, startTime and duration to their constructors. The cases from
     * "BannerText" to "TrembleText" pass only view and startTime, so this method's duration
     * argument is not given to them. Unknown names return null, and a null name throws
     * NullPointerException from the String switch.
     */
    public static ViewAnimator createAnimator(View view, String animationName, long startTime, float duration) {
        ViewAnimator animator;
        // Keys are hand-written strings, not derived from class names, so each caller must send
        // the exact spelling listed here, including or omitting underscores as shown.
        switch (animationName){
            // Custom keys differ from their class names: "CustomTextAnimationView_13" builds
            // CustomTextAnimation13, which drops both "View" and the underscore. The order of the
            // cases has no effect on which branch runs.
            case "CustomTextAnimationView_13":
                animator = new CustomTextAnimation13(view, startTime, duration);
                break;
            case "CustomTextAnimationView_7":
                animator = new CustomTextAnimation7(view, startTime, duration);
                break;
            case "CustomTextAnimationView_9":
                animator = new CustomTextAnimation9(view, startTime, duration);
                break;
            case "CustomTextAnimationView_10":
                animator = new CustomTextAnimation10(view, startTime, duration);
                break;
            case "CustomTextAnimationView_11":
                animator = new CustomTextAnimation11(view, startTime, duration);
                break;
            case "CustomTextAnimationView_6":
                animator = new CustomTextAnimation6(view, startTime, duration);
                break;
            case "CustomTextAnimationView_19":
                animator = new CustomTextAnimation19(view, startTime, duration);
                break;
            // The key ends in "View" but the class BgColorTextAnimation does not, so this key
            // cannot be derived from the class name.
            case "BgColorTextAnimationView":
                animator = new BgColorTextAnimation(view, startTime, duration);
                break;
            // For these template keys, the class name is the key minus the underscore right after
            // "View". For example, "TemplateTextAnimationView_37_2" builds
            // TemplateTextAnimationView37_2, and the second underscore stays in both.
            case "TemplateTextAnimationView_37_2":
                animator = new TemplateTextAnimationView37_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_39_3":
                animator = new TemplateTextAnimationView39_3(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_99_2":
                animator = new TemplateTextAnimationView99_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_112_3":
                animator = new TemplateTextAnimationView112_3(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_33_3":
                animator = new TemplateTextAnimationView33_3(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_55_1":
                animator = new TemplateTextAnimationView55_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_131_2":
                animator = new TemplateTextAnimationView131_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_132_2":
                animator = new TemplateTextAnimationView132_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_189_2":
                animator = new TemplateTextAnimationView189_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_191_1":
                animator = new TemplateTextAnimationView191_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_193_1":
                animator = new TemplateTextAnimationView193_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_233_1":
                animator = new TemplateTextAnimationView233_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_233_2":
                animator = new TemplateTextAnimationView233_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_233_4":
                animator = new TemplateTextAnimationView233_4(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_233_5":
                animator = new TemplateTextAnimationView233_5(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_234_1":
                animator = new TemplateTextAnimationView234_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_234_2":
                animator = new TemplateTextAnimationView234_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_235_1":
                animator = new TemplateTextAnimationView235_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_235_3":
                animator = new TemplateTextAnimationView235_3(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_236_1":
                animator = new TemplateTextAnimationView236_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_236_2":
                animator = new TemplateTextAnimationView236_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_239_1":
                animator = new TemplateTextAnimationView239_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_241_1":
                animator = new TemplateTextAnimationView241_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_241_2":
                animator = new TemplateTextAnimationView241_2(view, startTime, duration);
                break;
            // Unlike the neighbouring keys, this key has no underscore after "View" and is
            // identical to its class name. A caller sending "TemplateTextAnimationView_242_3"
            // matches nothing and receives null.
            case "TemplateTextAnimationView242_3":
                animator = new TemplateTextAnimationView242_3(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_246_4":
                animator = new TemplateTextAnimationView246_4(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_249_5":
                animator = new TemplateTextAnimationView249_5(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_250_4":
                animator = new TemplateTextAnimationView250_4(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_272_2":
                animator = new TemplateTextAnimationView272_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_294_1":
                animator = new TemplateTextAnimationView294_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_297_1":
                animator = new TemplateTextAnimationView297_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_297_2":
                animator = new TemplateTextAnimationView297_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView_303_1":
                animator = new TemplateTextAnimationView303_1(view, startTime, duration);
                break;
            // From here through the 434 cases, keys have no underscore after "View" and equal the
            // class names exactly. For example, "TemplateTextAnimationView413_1" builds
            // TemplateTextAnimationView413_1, while "TemplateTextAnimationView_413_1" reaches
            // default and returns null.
            case "TemplateTextAnimationView413_1":
                animator = new TemplateTextAnimationView413_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView413_2":
                animator = new TemplateTextAnimationView413_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView414_1":
                animator = new TemplateTextAnimationView414_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView416_1":
                animator = new TemplateTextAnimationView416_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView416_2":
                animator = new TemplateTextAnimationView416_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView418_1":
                animator = new TemplateTextAnimationView418_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView429_1":
                animator = new TemplateTextAnimationView429_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView429_2":
                animator = new TemplateTextAnimationView429_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView429_3":
                animator = new TemplateTextAnimationView429_3(view, startTime, duration);
                break;
            case "TemplateTextAnimationView429_4":
                animator = new TemplateTextAnimationView429_4(view, startTime, duration);
                break;
            case "TemplateTextAnimationView431_1":
                animator = new TemplateTextAnimationView431_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView431_2":
                animator = new TemplateTextAnimationView431_2(view, startTime, duration);
                break;
            case "TemplateTextAnimationView433_1":
                animator = new TemplateTextAnimationView433_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView434_1":
                animator = new TemplateTextAnimationView434_1(view, startTime, duration);
                break;
            case "TemplateTextAnimationView434_2":
                animator = new TemplateTextAnimationView434_2(view, startTime, duration);
                break;
            // Presets from the animtext package start here. Each is constructed from the view and
            // startTime only, so changing the duration passed to this method has no effect on
            // these cases.
            case "BannerText":
                animator = new BannerTextAnimation(view, startTime);
                break;
            case "FrameText":
                animator = new FrameTextAnimation(view, startTime);
                break;
            case "LinesText":
                animator = new LinesTextAnimation(view, startTime);
                break;
            case "DaringText":
                animator = new DaringTextAnimation(view, startTime);
                break;
            case "PointBlankText":
                animator = new PointBlankTextAnimation(view, startTime);
                break;
            case "CastText":
                animator = new CastTextAnimation(view, startTime);
                break;
            case "DisplayText":
                animator = new DisplayTextAnimation(view, startTime);
                break;
            case "JumpText":
                animator = new JumpTextAnimation(view, startTime);
                break;
            case "BlinkText":
                animator = new BlinkTextAnimation(view, startTime);
                break;
            case "DropText":
                animator = new DropTextAnimation(view, startTime);
                break;
            case "FilmText":
                animator = new FilmTextAnimation(view, startTime);
                break;
            case "GlitchText":
                animator = new GlitchTextAnimation(view, startTime);
                break;
            case "DotText":
                animator = new DotTextAnimation(view, startTime);
                break;
            case "LeftText":
                animator = new LeftTextAnimation(view, startTime);
                break;
            case "MixText":
                animator = new MixTextAnimation(view, startTime);
                break;
            case "BurnInText":
                animator = new BurnInTextAnimation(view, startTime);
                break;
            case "FallText":
                animator = new FallTextAnimation(view, startTime);
                break;
            case "FlutterText":
                animator = new FlutterTextAnimation(view, startTime);
                break;
            case "FountainText":
                animator = new FountainTextAnimation(view, startTime);
                break;
            // "FrameText" and "Frame1Text" are separate keys that build separate classes, so the
            // digit matters. The same holds for Neon and Neon1, Quote and Quote1, and Glitch and
            // Glitchy.
            case "Frame1Text":
                animator = new Frame1TextAnimation(view, startTime);
                break;
            case "FutureText":
                animator = new FutureTextAnimation(view, startTime);
                break;
            case "GlitchyText":
                animator = new GlitchyTextAnimation(view, startTime);
                break;
            case "NeonText":
                animator = new NeonTextAnimation(view, startTime);
                break;
            case "Neon1Text":
                animator = new Neon1TextAnimation(view, startTime);
                break;
            case "OutlineText":
                animator = new OutlineTextAnimation(view, startTime);
                break;
            case "QuoteText":
                animator = new QuoteTextAnimation(view, startTime);
                break;
            case "Quote1Text":
                animator = new Quote1TextAnimation(view, startTime);
                break;
            case "RetroText":
                animator = new RetroTextAnimation(view, startTime);
                break;
            case "RibbonText":
                animator = new RibbonTextAnimation(view, startTime);
                break;
            case "RollingText":
                animator = new RollingTextAnimation(view, startTime);
                break;
            case "ShakeText":
                animator = new ShakeTextAnimation(view, startTime);
                break;
            // Matching is whole-string, so "TypeText2" never reaches this case even though it
            // starts with "TypeText". It gets its own TypeText2Animation from the next case.
            case "TypeText":
                animator = new TypeTextAnimation(view, startTime);
                break;
            case "TypeText2":
                animator = new TypeText2Animation(view, startTime);
                break;
            case "SpotText":
                animator = new SpotTextAnimation(view, startTime);
                break;
            case "RainbowText":
                animator = new RainbowTextAnimation(view, startTime);
                break;
            case "TrembleText":
                animator = new TrembleTextAnimation(view, startTime);
                break;
            // Names with no case fall here and return null. This includes property types such as
            // "opacity", because the two overloads share no keys, so passing a name to the wrong
            // overload gives null.
            default:
                animator = null;
                break;
        }
        // Null for unrecognized names. This method neither logs nor throws, so handling an unknown
        // preset is left entirely to the caller.
        return animator;
    }
}
