/*
 * Checks UserModel's conversions between a pair of list positions, a code of the form
 * industryId-occupationId, and a label of the form industryName-occupationName, over a small
 * hand-built industry list. It also checks the cases that must fall back to an empty label.
 */
package com.brabevik.uread.manager.user;

import static org.junit.Assert.assertEquals;

import com.brabevik.uread.entity.Industry;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class UserModelTest {

    /**
     * Takes occupations as flat pairs of id then name, so industry("12", "金融", "3", "分析师") gives
     * one occupation with id 3. With no pairs the occupations list is never assigned. An odd count
     * would throw ArrayIndexOutOfBoundsException at i + 1.
     */
    private static Industry industry(String id, String name, String... occupations) {
        Industry industry = new Industry();
        industry.industryId = id;
        industry.industryName = name;
        if (occupations.length > 0) {
            industry.occupations = new ArrayList<Industry.Occupation>();
            for (int i = 0; i < occupations.length; i += 2) {
                Industry.Occupation occupation = new Industry.Occupation();
                occupation.occupationId = occupations[i];
                occupation.occupationName = occupations[i + 1];
                industry.occupations.add(occupation);
            }
        }
        return industry;
    }

    @Test
    public void occupationCodesAndNamesConvertBothWays() {
        UserModel model = UserModel.INSTANCE;
        List<Industry> industries = Arrays.asList(
                industry("1", "互联网", "1", "产品经理", "23", "开发工程师"),
                industry("12", "金融", "3", "分析师"),
                industry("5", "其他"));

        // Names are grouped per industry in list order. An industry without occupations still
        // gives an empty inner list instead of being skipped.
        assertEquals(Arrays.asList(Arrays.asList("产品经理", "开发工程师"), Collections.singletonList("分析师"),
                Collections.<String>emptyList()), model.getOccupationNames(industries));

        // The arguments are positions, not ids: industry 0 has id "1" and its occupation 1 has id
        // "23", which gives "1-23".
        assertEquals("1-23", model.getOccupationCode(industries, 0, 1));
        assertEquals("12-3", model.getOccupationCode(industries, 1, 0));
        assertEquals("互联网-开发工程师", model.getOccupationName(industries, "1-23"));
        assertEquals("金融-分析师", model.getOccupationName(industries, "12-3"));

        // no occupation chosen, an unknown code, or no list yet: an empty label
        assertEquals("", model.getOccupationName(industries, null));
        assertEquals("", model.getOccupationName(industries, "99-0"));
        // Industry "1" exists, but occupation "3" belongs only to industry "12", so the pair does
        // not match and the label is empty.
        assertEquals("", model.getOccupationName(industries, "1-3"));
        assertEquals("", model.getOccupationName(null, "1-23"));
    }
}
